/*
 * AlertDialogBuilder calls run after closing the dialog when its button is clicked.
 */
package dialog;

/**
 * ダイアログのボタンが押されたときの処理
 */
public interface ActionCallback {
    void run();
}
