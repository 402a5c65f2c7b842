/*
 * Parameterless callback that ToastManager posts to the main thread.
 */
package app.toast;

public interface ToastAction {
    void invoke();
}
