/*
 * Shows a progress dialog whose title, two message lines, progress bar and buttons are read from
 * the fragment's arguments bundle. onCreateDialog inflates the layout and fills an AlertDialog
 * from keys such as "title", "message1", "message2", "progress", "positive" and "negative"; an
 * absent key leaves the matching view or button unset. onStart arms an optional timer from
 * "timeoutSecond" and onDestroyView cancels it, so the timer field is shared by these callbacks
 * and the timer thread. When it fires, the timer records "timedOut" in the same arguments bundle.
 */
package com.draratro.songpal.app.view.functions.functionlist;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.databinding.SimpleProgressDialogLayoutBinding;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class SimpleProgressDialog extends DialogFragment {

    public interface ActionListener {

    }

    /**
     * Pending timeout timer; null when none is armed, and reset to null on firing or cancelling so
     * that startTimeout can arm a new one.
     */
    private Timer timer;

    /**
     * View binding created in onCreateDialog and cleared in onDestroyView; it is only usable
     * between those two calls.
     */
    private SimpleProgressDialogLayoutBinding binding;

    private ActionListener getActionListener() {
        // 通知先のリスナーは設定されていない
        return null;
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void startTimeout() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            int timeoutSecond = arguments.getInt("timeoutSecond", 0);
            // A zero or missing timeout disables it, and the null check keeps a repeated onStart
            // from stacking a second timer while one is still pending.
            if (timeoutSecond > 0 && timer == null) {
                this.timer = new Timer();
                // Runs once on the Timer's own background thread after the delay; for example, 5
                // seconds becomes 5000 ms.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        SimpleProgressDialog.this.timer = null;
                        // Records the timeout in the arguments bundle, where it stays with the
                        // fragment's other settings.
                        arguments.putBoolean("timedOut", true);
                        getActionListener();
                    }
                }, TimeUnit.SECONDS.toMillis(timeoutSecond));
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 画面を作成する
        binding = SimpleProgressDialogLayoutBinding.inflate(LayoutInflater.from(requireContext()));
        LinearLayout layout = binding.getRoot();

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // 表示内容のパラメータを受けとる
        Bundle dialogSettings = getArguments();
        // Without arguments the result is a bare AlertDialog with no title, body layout or
        // buttons.
        if (dialogSettings == null) {
            return builder.create();
        }

        // タイトルを指定する
        String title = dialogSettings.getString("title");
        if (title != null) {
            builder.setTitle(title);
        }
        {
            // メーセージを指定する
            String message = dialogSettings.getString("message1");
            if (message != null) {
                binding.titleText.setText(message);
                binding.titleText.setVisibility(View.VISIBLE);
                // Defaults to START when no alignment is given; valueOf throws
                // IllegalArgumentException for a name that is not one of the constants.
                String align = dialogSettings.getString("message1Align", SimpleProgressDialog$Builder$TextAlignment.START.name());
                switch(SimpleProgressDialog$Builder$TextAlignment.valueOf(align)) {
                    case START:
                        // START and END map to the absolute LEFT and RIGHT gravities.
                        binding.titleText.setGravity(Gravity.LEFT);
                        break;
                    case CENTER:
                        binding.titleText.setGravity(Gravity.CENTER);
                        break;
                    case END:
                        binding.titleText.setGravity(Gravity.RIGHT);
                        break;
                }
            }
        }
        {
            // メーセージを指定する
            String message = dialogSettings.getString("message2");
            if (message != null) {
                binding.messageText.setText(message);
                binding.messageText.setVisibility(View.VISIBLE);
            }
        }
        {
            // プログレスバーを表示する
            boolean show = dialogSettings.getBoolean("progress", false);
            if (show) {
                binding.progressBar.setVisibility(View.VISIBLE);
            }
        }

        // 本体をセットする
        builder.setView(layout);

        {
            // ポジティブボタンの表示名を決める
            String button = dialogSettings.getString("positive");
            if (button != null) {
                // Both buttons share clickListener, which tells them apart by the button id it
                // receives.
                builder.setPositiveButton(button, clickListener);
            }
        }
        {
            // ネガティブボタンの表示名を決める
            String button = dialogSettings.getString("negative");
            if (button != null) {
                builder.setNegativeButton(button, clickListener);
            }
        }

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // Cancelling before the view is torn down stops a pending timeout from firing afterwards.
        cancelTimer();
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Arming here and cancelling in onDestroyView ties the timeout to the dialog's visible
        // lifetime.
        startTimeout();
    }

    private DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener(){

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Any other id falls through without action.
            switch(i) {
                case DialogInterface.BUTTON_POSITIVE:
                    onPositiveButton(dialogInterface);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    onNegativeButton(dialogInterface);
                    break;
            }
        }

        private void onPositiveButton(DialogInterface dialogInterface) {
            getActionListener();
        }

        private void onNegativeButton(DialogInterface dialogInterface) {
            getActionListener();
        }
    };

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

    }
}
