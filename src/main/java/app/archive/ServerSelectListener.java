package app.archive;

import android.view.View;
import android.widget.AdapterView;

import app.core.PrefsManager;
import master.ds.app.activities.OpenVPNClient;
import util.StringDecoder;

public class ServerSelectListener implements AdapterView.OnItemSelectedListener
{
    public final OpenVPNClient activity;

    public ServerSelectListener(final OpenVPNClient activity) {
        this.activity = activity;
    }

    public final void onItemSelected(final AdapterView<?> adapterView, final View view, final int i, final long n) {
        try {
            final String str = this.activity.serverList.get(i)[0];
            PrefsManager.editor.putInt(StringDecoder.decode("", ""), i).apply();
            this.activity.prefsManager.setLanguage(str);
        }
        catch (Exception ex) {}
        if (i == 1) {
            this.activity.extraSettingsView.setVisibility(0);
        }
        else {
            this.activity.extraSettingsView.setVisibility(8);
        }
    }

    public void onNothingSelected(final AdapterView<?> adapterView) {
    }
}
