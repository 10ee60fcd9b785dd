/*
 * Shows the list of apps for tandem use and lets the user switch each one on or off. onResume
 * registers the broadcast receiver, builds a fresh adapter and starts LoadTandemTask to fill it,
 * and attaches the function listener when tandem is ready; onPause reverses the receiver and
 * listener registration. Taps on category 9 items start AddTandemTask or RemoveTandemTask and flip
 * the row at once. When the activity is finishing, the app list is logged and a
 * MOBILE_APPS_APPENDED broadcast is sent.
 */
package com.draratro.songpal.functions.appsettings;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.songpal.AudioCompApplication;
import com.draratro.songpal.BaseAppCompatActivity;
import com.draratro.songpal.R;
import com.draratro.songpal.application.AudioCompService;
import com.draratro.songpal.application.device.AppDeviceState;
import com.draratro.songpal.application.functions.FunctionController;
import com.draratro.songpal.application.state.FunctionState;
import com.draratro.songpal.util.Logger;

import java.util.ArrayList;

public class TandemApplicationSettingActivity extends BaseAppCompatActivity {
    static int MODE_FIRST = 1;
    static int MODE_SECOND = 2;
    private final String logTag = "TandemApplicationSettingActivity";
    SettingsHandler handler;
    TandemInfo tandemInfo = null;
    TandemAdapter adapter = null;
    ArrayList items = null;
    /**
     * Set after a back press and reset on every onResume.
     */
    boolean backPressed = false;
    private FunctionListener functionListener;
    /**
     * Registered in onResume and unregistered in onPause, so the two calls must stay paired.
     */
    private BroadcastReceiver functionReceiver = new FunctionReceiver(this);

    private void setListAdapter(ListAdapter listAdapter) {
        ListView lv = (ListView) findViewById(android.R.id.list);
        lv.setAdapter(listAdapter);
    }

    /**
     * Support for function 0 decides alone, because the method then returns whatever canUseTandem
     * says. For example, a state supporting 0 and 3 with a busy controller gives false, while one
     * supporting only 3 gives true.
     */
    private boolean hasTandemFunction(FunctionState state) {
        if (state.isFunctionSupported(0)) {
            return this.canUseTandem(state);
        }
        if (state.isFunctionSupported(3) || state.isFunctionSupported(2) || state.isFunctionSupported(5)) {
            return true;
        }
        return false;
    }

    /**
     * Yields true only if function 0 is supported and the controller is not busy; a null
     * controller makes isBusy throw, and the catch turns that into false.
     */
    private boolean canUseTandem(FunctionState s2) {
        boolean ret = false;
        try {
            FunctionController controller = this.getFunctionController();
            if (s2.isFunctionSupported(0)) {
                if (!controller.isBusy()) {
                    ret = true;
                }
            }
        } catch (NullPointerException ne) {
        }
        return ret;
    }

    /**
     * Needs a non-null controller, and refreshes the tandem list right after attaching the
     * listener.
     */
    private void registerFunctionListener() {
        FunctionController controller = this.getFunctionController();
        controller.addListener(this.functionListener);
        this.refreshTandemList();
    }

    protected void onListItemClick2(ListView l, View v, int position, long id) {
        AppEntry item = (AppEntry) adapter.getItem(position);

        if (item == null) {
            Logger.error("TandemApplicationSettingActivity", "onListItemClick() CLauncherApplicationInfo is NULL.");
            return;
        }
        // Only category 9 rows react to taps; all others are ignored.
        if (item.getCategory() == 9) {
            if (item.isSelected()) {
                // タンデムをOFFにする
                new RemoveTandemTask(this).execute(item);
            } else {
                // With 100 or more tandem apps already counted, turning another one on is refused
                // and the row stays unchanged.
                if (100 <= tandemInfo.getTandemCount()) {
                    Toast.makeText(getApplicationContext(), R.string.REQ_TAPP_022, Toast.LENGTH_SHORT).show();
                    return;
                }

                // タンデムをONにする
                new AddTandemTask(this).execute(item);
            }
            // The row is flipped in place here on both the add path and the remove path.
            item.setSelected(!item.isSelected());

            TandemViewHolder holder = (TandemViewHolder) v.getTag();
            holder.checkBox.setChecked(item.isSelected());

            // For example, a value of Music that is now selected is shown as Music ON.
            String detail = String.valueOf(item.getValue()) + ((item.isSelected()) ? " ON" : " OFF");
            holder.label.setText(detail);

        }
    }

    @Override
    public void onServiceConnected(AudioCompService service) {
        super.onServiceConnected(service);
        Logger.debug("TandemApplicationSettingActivity", "OnServiceConnected");
        // Attaches the listener once the service is bound, if functions are ready at that point.
        if (this.isFunctionReady()) {
            this.registerFunctionListener();
        }
    }

    @Override
    public void onDeviceConnectionChanged() {
    }

    @Override
    public void onFunctionStateChanged() {
    }

    @Override
    public void onFunctionEvent(String eventName, Bundle extras) {
    }

    /**
     * Both setTitle and showSubtitle write into the printtitle view; only the size differs, with
     * large using actionbar_font_size and small using actionbar_font_size_small.
     */
    public void setTitleText(String t, boolean large) {
        TextView tv = (TextView) this.getActionBarCompat().a().findViewById(R.id.printtitle);

        if (large == true) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                    .getDimension(R.dimen.actionbar_font_size));
        } else {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                    .getDimension(R.dimen.actionbar_font_size_small));
        }

        tv.setText(t);
    }

    @Override
    public void setTitle(String t) {
        this.setTitleText(t, true);
        TextView tv = (TextView) this.getActionBarCompat().a().findViewById(R.id.printsubtitle);
        tv.setVisibility(View.GONE);
    }

    /**
     * The text goes into the title view at the small size, and the subtitle view is made visible
     * without its own text being changed.
     */
    @Override
    public void showSubtitle(String t) {
        this.setTitleText(t, false);
        TextView tv = (TextView) this.getActionBarCompat().a().findViewById(R.id.printsubtitle);
        tv.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress(boolean f) {
    }

    @Override
    public void showProgress(boolean f) {
    }

    @Override
    public AppDeviceState getAppDeviceState() {
        return null;
    }

    @Override
    public void onStopListening() {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;

        switch (event.getKeyCode()) {
            // The menu key is consumed on both down and up, so it never reaches the superclass.
            case KeyEvent.KEYCODE_MENU:
                ret = true;
                break;
            case KeyEvent.KEYCODE_BACK:
                // Back is handled only on key up; the down event still goes on to the superclass.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // always call overrided BackPressed()
                    this.onBackPressed();
                    ret = true;
                }
                break;
            default:
                break;
        }

        if (ret == true) {
            // consumed event
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    @Override
    public android.support.v7.a.a getAppActionBar() {
        return this.getActionBarCompat();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backPressed = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.activity_tandemapplicationsetting);

        ListView lv = (ListView) findViewById(android.R.id.list);
        lv.setOnItemClickListener(new ItemClickListener(this));

        String title = getString(R.string.Fun_00_003);
        this.setTitle(title);

        setProgressBarIndeterminateVisibility(true);

        this.handler = new SettingsHandler(this);

        // FunctionListener の作成
        functionListener = new FunctionListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true whenever the state is non-empty lets the menu show even without the
        // tandem items; a missing controller or an empty state returns false, which keeps the menu
        // from being shown.
        boolean ret = false;
        FunctionController controller = this.getFunctionController();
        if (controller != null) {
            FunctionState state = controller.getState();
            if (state != null && !state.isEmpty()) {
                if (hasTandemFunction(state)) {
                    this.getMenuInflater().inflate(R.menu.activity_tandemapplicationsetting, menu);
                }
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // and fall through
            case 2131361818:
                this.onBackPressed();
                ret = true;
                break;

            // There is no break after refresh, so control continues into default and the
            // superclass also sees the item.
            case R.id.menu_repair:
                FunctionController controller = this.getFunctionController();
                controller.refresh();
            default:
                ret = super.onOptionsItemSelected(item);
                break;

        }
        return ret;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending handler work is dropped so that nothing runs while paused.
        handler.removeCallbacksAndMessages(null);
        this.unregisterReceiver(this.functionReceiver);

        // Removal depends on isListening, mirroring the conditional attach in onResume.
        if (this.isListening()) {
            FunctionController controller = this.getFunctionController();
            controller.removeListener(functionListener);
        }

        // Reporting and the MOBILE_APPS_APPENDED broadcast happen only when the activity is
        // finishing, not on every pause.
        if (this.isFinishing() == true) {
            // タンデムアプリ情報をすべて報告
            ((AudioCompApplication) this.getApplicationContext()).logApplicationList(tandemInfo.getAppList());
            // タンデムアプリ追加完了のブロードキャストを送信
            Intent i = new Intent();
            i.setAction("com.draratro.songpal.action.MOBILE_APPS_APPENDED");
            this.sendBroadcast(i);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.draratro.songpal.control.CurrentDeviceController.ACTION_FUNCTION_NOTIFY");
        filter.addAction("com.draratro.songpal.action.INTERRUPT");
        filter.addAction("com.draratro.songpal.action.LAUNCH");
        this.registerReceiver(this.functionReceiver, filter);

        // A new list and adapter are made on each resume, so LoadTandemTask fills an empty list
        // each time.
        items = new ArrayList();
        adapter = new TandemAdapter(this, this.getApplicationContext(), 0, items);

        this.setListAdapter(adapter);

        // ListViewへタンデムアプリ一覧を表示させるタスクを実行
        new LoadTandemTask(this).execute();
        backPressed = false;
        // Attaching the listener also triggers refreshTandemList.
        if (this.isTandemReady()) {
            this.registerFunctionListener();
        }
    }
}
