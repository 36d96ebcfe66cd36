/*
 * Maps an integer type code to a new dialog object that is not yet attached to a context. Every
 * call returns a fresh instance, and createDialog is only another way in to create.
 */
package com.zh.base.dialog;

import com.base.R;

/**
 * Makes the app's standard dialogs by type code. The result is not bound to a context yet: the
 * caller casts it, attaches a context, sets a listener and shows it.
 */
public class DialogFactory {

    /**
     * 1 exit reader ({@link ExitDialogBuilder}), 2 delete shelf books ({@link AppDialog}),
     * 5 nickname ({@link InputDialog}), 6 age ({@link AgeDialog}), 7 sex ({@link SexDialog}),
     * 9 clear reading history ({@link ConfirmDialog}), 10 delete a history record
     * ({@link DeleteDialog}), 11 clear cache ({@link CacheClearDialog}).
     */
    public static Object create(int type) {
        // The return type is Object, so the caller must cast to the class listed for its code;
        // casting to any other class throws ClassCastException at the call site.
        switch (type) {
            case 1:
                return new ExitDialogBuilder();
            case 2:
                return new AppDialog(R.string.dialog_delete_books_title, R.string.dialog_delete_books_message);
            case 5:
                return new InputDialog();
            case 6:
                return new AgeDialog();
            case 7:
                return new SexDialog();
            case 9:
                return new ConfirmDialog();
            case 10:
                return new DeleteDialog();
            case 11:
                return new CacheClearDialog();
            default:
                // Codes 3, 4, 8 and anything outside the listed set end here; for example,
                // create(3) throws instead of returning null.
                throw new IllegalArgumentException("Unknown dialog type " + type);
        }
    }

    public static Object createDialog(int type) {
        return create(type);
    }
}
