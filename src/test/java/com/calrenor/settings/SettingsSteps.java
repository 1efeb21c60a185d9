package com.calrenor.settings;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;


import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.host.Host;

import static standin.host.Host.texts;

/** What a person does in the settings tests: log in from the program's start, open screens, tap and type. */
final class SettingsSteps {
    static final String ANNA = "anna.berg@example.com", ANNA_PASSWORD = "Anna#2024pass";
    static final String ERIK = "erik.lind@acme.example", ERIK_PASSWORD = "Erik#2024pass";

    private SettingsSteps() {
    }

    /** Splash, Home, Login with the given account, until the app asks for the dashboard. */
    static Host login(String user, String password) throws Exception {
        Host host = new Host();
        host.logIn(user, password);
        return host;
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps the row of a ListView (or the group of the drawer's list) that shows the text. */
    static void tapRow(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + list);
    }



    /** The texts of all rows of a ListView, shown or not. */
    static List<String> rowTexts(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.addAll(texts(list.getAdapter().getView(i, null, list)));
        return out;
    }


    /** The texts of the rows of a RecyclerView. */
    static List<String> recyclerTexts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.addAll(texts(Host.row(list, i)));
        return out;
    }

    /** Picks an entry of the list dialog shown last. */
    static void pickInDialog(String entry) {
        ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    /** Runs a request of the app on a background thread, as its tasks do, and returns its response. */
    static <T> T call(java.util.concurrent.Callable<T> request) throws Exception {
        return java.util.concurrent.Executors.newSingleThreadExecutor().submit(request).get();
    }
}
