/*
 * Shows short toasts with fixed messages, each read from string resources through the application
 * context, so no Activity is needed. Only tryAgainLater checks its thread. Off the main thread it
 * posts itself to the main looper and returns, and the posted call then passes the check and shows
 * the toast. The other methods build the toast on whatever thread calls them, so callers keep them
 * on the main thread.
 */
package com.fendalio.pai.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.R;

public class MsgUtils {

    public static void wrongMobileNumber() {
        // All messages use Toast.LENGTH_SHORT, and their text comes from resources, so wording
        // changes belong in the string files.
        Toast.makeText(FendaLioApplication.getContext(),
                FendaLioApplication.getContext().getString(R.string.msg_input_right_mobile_number), Toast.LENGTH_SHORT).show();
    }

    public static void inputeCode() {
        Toast.makeText(FendaLioApplication.getContext(),
                FendaLioApplication.getContext().getString(R.string.msg_input_code), Toast.LENGTH_SHORT).show();
    }

    public static void tryAgainLater() {
        // An upload's network error reports off the main thread; the toast is shown on it.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-enters this same method on the main looper. The return below keeps the toast from
            // also being built on the calling thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    tryAgainLater();
                }
            });
            return;
        }
        Toast.makeText(FendaLioApplication.getContext(),
                FendaLioApplication.getContext().getString(R.string.msg_try_agian_later), Toast.LENGTH_SHORT).show();
    }

    public static void networkUnavaiable() {
        Toast.makeText(FendaLioApplication.getContext(),
                FendaLioApplication.getContext().getString(R.string.msg_network_unreachable), Toast.LENGTH_SHORT).show();
    }

    //alias
    public static void inputeAlias() {
        Toast.makeText(FendaLioApplication.getContext(),
                FendaLioApplication.getContext().getString(R.string.msg_input_alias), Toast.LENGTH_SHORT).show();
    }

    public static void wrongPassword() {
        Toast.makeText(FendaLioApplication.getContext(),
                FendaLioApplication.getContext().getString(R.string.msg_input_right_password), Toast.LENGTH_SHORT).show();
    }

    public static void selectDate() {
        Toast.makeText(FendaLioApplication.getContext(),
                FendaLioApplication.getContext().getString(R.string.msg_select_reserv_date), Toast.LENGTH_SHORT).show();
    }

    public static void inputeCorrectAlias() {
        Toast.makeText(FendaLioApplication.getContext(),
                FendaLioApplication.getContext().getString(R.string.msg_input_correct_alias), Toast.LENGTH_SHORT).show();
    }
}
