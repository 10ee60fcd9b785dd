package com.draratro.songpal.app.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import com.draratro.songpal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A device image, as a card that a list reuses shows it: the picture of one kind of group at a time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceImageViewTest {

    @Test
    public void aSingleDeviceShownAfterABluetoothGroupHidesTheGroup() {
        DeviceImageView view = new DeviceImageView(RuntimeEnvironment.getApplication(), null);

        view.showMainImage(R.drawable.dummy_device_image, true, true, UIGroupType.GROUP_BT_BROADCAST);
        view.showMainImage(R.drawable.dummy_device_image, true, true, UIGroupType.UNKNOWN);

        assertEquals(View.GONE, view.btBcGroupView.getVisibility());
    }
}
