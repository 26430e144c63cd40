/*
 * Full-screen dialog with a transparent background, shown when a round ends. Its title reads as a
 * win or a game over, and it carries a message supplied by the caller. The OK button appears after
 * a one-second delay; tapping it dismisses the dialog and tells the owning GameActivity through
 * roundOverDialogDismissed.
 */
package com.selrelin.wordmaster;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

class RoundOverDialog extends Dialog {

    static final int DIALOG_ID_WIN = 0;
    static final int DIALOG_ID_LOSS = 1;
    /**
     * Either DIALOG_ID_WIN or DIALOG_ID_LOSS; any other value leaves the layout's title text
     * unchanged.
     */
    private final int id;
    private final String message;
    /**
     * Must be the GameActivity that shows this dialog, because the OK handler casts it to that
     * type.
     */
    private final Context context;

    private final Handler handler = new Handler();

    RoundOverDialog(Context context, int themeID, int id, String message) {
        super(context, themeID);
        this.context = context;
        this.id = id;
        this.message = message;
        configure();
    }

    private void configure() {
        setContentView(R.layout.dialog);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final TextView titleView = findViewById(R.id.dialogTitleView);
        int strID = -1;
        switch (id) {
            case DIALOG_ID_WIN:
                strID = R.string.round_won;
                break;
            case DIALOG_ID_LOSS:
                strID = R.string.game_over;
                break;
        }
        if (strID != -1) {
            titleView.setText(context.getString(strID));
        }

        final TextView textView = findViewById(R.id.dialogTextView);
        textView.setText(message);

        // The OK button gets no click listener here and is only made visible after 1000 ms, so a
        // tap made as the round ends cannot dismiss the dialog at once.
        handler.postDelayed(showOKButton, 1000);
    }

    private final Runnable showOKButton = () -> {
        final Button okButton = findViewById(R.id.ok_button);
        okButton.setOnClickListener(
                v -> {
                    RoundOverDialog.this.dismiss();
                    GameActivity activity = (GameActivity) RoundOverDialog.this.context;
                    activity.roundOverDialogDismissed();
                });
        okButton.setVisibility(View.VISIBLE);
    };
}
