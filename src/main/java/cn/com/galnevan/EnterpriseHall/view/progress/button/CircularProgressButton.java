package cn.com.galnevan.EnterpriseHall.view.progress.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A download button: its progress decides what it shows. 0 shows the idle text, 1 to 99 the
 * percent with a ring filling up, 100 the complete text and -1 the error text.
 */
public class CircularProgressButton extends Button {

	public enum State {
		IDLE, PROGRESS, COMPLETE, ERROR
	}

	private State state = State.IDLE;
	private int progress;
	private CharSequence idleText = "";
	private CharSequence completeText = "";
	private CharSequence errorText = "";
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF ringBounds = new RectF();

	public CircularProgressButton(Context context) {
		this(context, null);
	}

	public CircularProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(0xFF2D8CF0);
		ringPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 3);
	}

	public void setIdleText(CharSequence text) {
		idleText = text;
		refresh();
	}

	public void setCompleteText(CharSequence text) {
		completeText = text;
		refresh();
	}

	public void setErrorText(CharSequence text) {
		errorText = text;
		refresh();
	}

	public void setState(State state) {
		this.state = state;
		refresh();
	}

	public State getState() {
		return state;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		if (progress == 0) {
			state = State.IDLE;
		} else if (progress < 0) {
			state = State.ERROR;
		} else if (progress >= 100) {
			state = State.COMPLETE;
		} else {
			state = State.PROGRESS;
		}
		refresh();
	}

	private void refresh() {
		switch (state) {
		case IDLE:
			setText(idleText);
			break;
		case PROGRESS:
			setText(progress + "%");
			break;
		case COMPLETE:
			setText(completeText);
			break;
		case ERROR:
			setText(errorText);
			break;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (state == State.PROGRESS) {
			float inset = ringPaint.getStrokeWidth();
			ringBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
			canvas.drawArc(ringBounds, -90, 360f * progress / 100, false, ringPaint);
		}
	}
}
