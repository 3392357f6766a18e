/*
 * Collects a dialog's content and buttons first and builds the real dialog only in show. Views go
 * into a vertical layout inside a ScrollView. Labels and callbacks are parallel lists, matched
 * index for index, and the counts given to setStyle split them into rows in order. Each button
 * closes the dialog before it runs its callback.
 */
package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * AlertDialogの組み立て.
 * <p/>
 * 文章とViewは呼ばれた順に縦に並び、ボタンはsetStyleで指定した数ずつ1行に並ぶ.
 * show()は呼ばれるたびに新しいダイアログを作る.
 */
public class AlertDialogBuilder {
    private final Activity activity;
    private final List<View> views = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private final List<ActionCallback> callbacks = new ArrayList<>();
    /**
     * Buttons per row, in order. Only buttons that these counts reach are shown: 5 buttons with
     * setStyle(2) called twice give two rows of 2 and no fifth button.
     */
    private final List<Integer> rows = new ArrayList<>();
    private String title;
    /**
     * Passed to AlertDialog.Builder.setCancelable; it is true unless changed.
     */
    private boolean cancelable = true;

    public AlertDialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public AlertDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public AlertDialogBuilder setMessage(String text, DialogSize size) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(size.textSize);
        return setView(view);
    }

    public AlertDialogBuilder setView(View view) {
        views.add(view);
        return this;
    }

    /**
     * @param callback 押されたときの処理(nullなら閉じるだけ)
     */
    public AlertDialogBuilder addButton(String label, ActionCallback callback) {
        labels.add(label);
        callbacks.add(callback);
        return this;
    }

    /**
     * 次のcount個のボタンを1行に並べる
     */
    public AlertDialogBuilder setStyle(int count) {
        rows.add(count);
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public void show() {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        for (View view : views) {
            // 前回のダイアログから外す
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            content.addView(view);
        }
        // This is an array so that the click listeners made below can reach the dialog, which is
        // created after them; it is set before show, so any click finds it.
        final AlertDialog[] dialog = new AlertDialog[1];
        int next = 0;
        for (int count : rows) {
            LinearLayout row = new LinearLayout(activity);
            // A count larger than the buttons left gives a shorter row, and a count of 0 gives an
            // empty row.
            for (int i = 0; i < count && next < labels.size(); i++, next++) {
                final ActionCallback callback = callbacks.get(next);
                Button button = new Button(activity);
                button.setText(labels.get(next));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog[0].dismiss();
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
                // A width of 0 with weight 1 makes the buttons of a row share its width equally.
                row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            content.addView(row);
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(content);
        dialog[0] = new AlertDialog.Builder(activity).setTitle(title).setView(scroll).setCancelable(cancelable)
                .create();
        dialog[0].show();
    }
}
