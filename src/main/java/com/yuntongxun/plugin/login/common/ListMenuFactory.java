/*
 * Shows a pick list of businesses. The helper builds the menu through a create listener that sets
 * the title and adds one item per list entry, then passes the selection to the caller's listener.
 */
package com.yuntongxun.plugin.login.common;

import android.content.Context;

import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.common.helper.RXContentMenuHelper;
import com.yuntongxun.plugin.common.common.menu.ActionMenu;
import com.yuntongxun.plugin.login.net.model.ClientAuthMult;

import java.util.List;

public class ListMenuFactory {

    public static void showBusinessMenu(final Context context, final List<ClientAuthMult> array,
                                        ActionMenu.OnActionMenuItemSelectedListener selectedListener) {
        RXContentMenuHelper menuHelper = new RXContentMenuHelper(context);
        menuHelper.setOnCreateActionMenuListener(new ActionMenu.OnCreateActionMenuListener() {
            @Override
            public void OnCreateActionMenu(ActionMenu menu) {
                menu.setHeaderTitle(R.string.ytx_select_business);
                // Each item's id is its index in the list, so the selection listener can map the
                // chosen position back to the same entry. The list must therefore stay unchanged
                // between show and selection.
                for (int i = 0; i < array.size(); i++) {
                    menu.add(i, array.get(i).getCompName());
                }
            }
        });
        menuHelper.setOnActionMenuItemSelectedListener(selectedListener);
        menuHelper.show();
    }
}
