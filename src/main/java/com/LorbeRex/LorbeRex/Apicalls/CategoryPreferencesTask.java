package com.LorbeRex.LorbeRex.Apicalls;

import android.content.Context;

import com.LorbeRex.LorbeRex.utils.APIHelper;

/**
 * Fetches the server's category order ([{Name, UiDesign, Rank, _id}]) as a JSON string; it is
 * started with no URL.
 */
public class CategoryPreferencesTask extends PostPageTask {

    public CategoryPreferencesTask(Context con, IAsyncTask listner, boolean isdialog) {
        super(con, listner, isdialog);
    }

    @Override
    protected String doInBackground(String... urls) {
        // The urls argument is ignored. The request always goes to the categoryorder URL, so
        // execute() needs no argument.
        return super.doInBackground(APIHelper.getCategoryPreferences());
    }
}
