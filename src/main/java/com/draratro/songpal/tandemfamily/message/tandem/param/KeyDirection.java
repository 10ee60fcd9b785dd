package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Direction of a key message: from the app to the accessory, or back. Some key operations use a
 * different code in each direction.
 */
public enum KeyDirection {
    APP_TO_ACC,
    ACC_TO_APP
}
