/*
 * Shows a new rating dialog on each showRateSupport call. When submit is tapped, it reads the
 * whole-star rating, which radio button is checked and the trimmed comment, and passes them to the
 * caller's listener. The listener's return value decides whether the dialog closes. The shared
 * instance keeps no state between calls.
 */
package net.garrimex.ui.task.helper;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import net.garrimex.core.ui.dialog.AlertDialog;
import net.garrimex.ui.widget.GarriMexRatingBar;
import net.garrimex.utils.ResResolver;

/**
 * The rate-support dialog: stars, whether the problem was solved, and a comment. It closes once
 * the listener accepts the rating.
 */
public class EvaluateTicketHelper {
    private static final EvaluateTicketHelper INSTANCE = new EvaluateTicketHelper();

    public static EvaluateTicketHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Return true to close the dialog; false leaves it open with the entered values still in
     * place.
     */
    public interface OnConfirmEvaluateListener {
        boolean onConfirmEvaluate(int rating, String resolving, String feedback);
    }

    public void showRateSupport(Context context, final OnConfirmEvaluateListener listener) {
        View content = View.inflate(context, ResResolver.getLayoutId("garrimex_dialog_evaluate"), null);
        final GarriMexRatingBar ratingBar = (GarriMexRatingBar) content.findViewById(ResResolver.getViewId("garrimex_rb_rate"));
        final RadioGroup resolved = (RadioGroup) content.findViewById(ResResolver.getViewId("garrimex_rg_resolved"));
        final EditText feedback = (EditText) content.findViewById(ResResolver.getViewId("garrimex_et_feedback"));
        final AlertDialog dialog = new AlertDialog.Builder(context).setContentView(content).fromBottom(false)
                .setCancelableOntheOutside(true).fullWidth().create();
        content.findViewById(ResResolver.getViewId("garrimex_btn_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any other checked button, and none checked (id -1), are both reported as
                // "unresolved".
                String resolving = resolved.getCheckedRadioButtonId() == ResResolver.getViewId("garrimex_rb_resolved")
                        ? "resolved" : "unresolved";
                // The bar moves in whole-star steps, so the cast drops no fraction; 0 is passed
                // when no star is set.
                if (listener.onConfirmEvaluate((int) ratingBar.getRating(), resolving, feedback.getText().toString().trim())) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }
}
