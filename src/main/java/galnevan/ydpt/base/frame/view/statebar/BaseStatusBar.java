/*
 * Abstracts a status bar element that can be shown or hidden, exposes its view and id, and
 * restyles its background.
 */
package galnevan.ydpt.base.frame.view.statebar;

import android.support.annotation.DrawableRes;
import android.view.View;

public interface BaseStatusBar {

    void show();

    void hide();

    boolean isEnabled();

    View getView();

    int getId();

    void setBackgroundColor(int color);

    void setBackgroundDrawable(@DrawableRes int id);
}
