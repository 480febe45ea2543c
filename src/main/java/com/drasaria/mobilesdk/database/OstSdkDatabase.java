package com.drasaria.mobilesdk.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

import com.drasaria.mobilesdk.models.entities.OstDevice;
import com.drasaria.mobilesdk.models.entities.OstDeviceManager;
import com.drasaria.mobilesdk.models.entities.OstDeviceManagerOperation;
import com.drasaria.mobilesdk.models.entities.OstRule;
import com.drasaria.mobilesdk.models.entities.OstSession;
import com.drasaria.mobilesdk.models.entities.OstSessionKey;
import com.drasaria.mobilesdk.models.entities.OstToken;
import com.drasaria.mobilesdk.models.entities.OstTokenHolder;
import com.drasaria.mobilesdk.models.entities.OstTransaction;
import com.drasaria.mobilesdk.models.entities.OstUser;

/**
 * Holds the SDK's user, rule, token, transaction, device, session and session key rows.
 */
@Database(entities = {OstUser.class, OstRule.class, OstToken.class, OstTransaction.class,
    OstDeviceManagerOperation.class, OstTokenHolder.class, OstSession.class, OstDevice.class,
    OstDeviceManager.class, OstSessionKey.class}, version = 1)
abstract public class OstSdkDatabase extends RoomDatabase {
}
