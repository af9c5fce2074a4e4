package eu.sellalin.ineoprint.ui.storage;

import android.content.Context;

import eu.sellalin.ineoprint.ui.storage.account.AccountManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

/** Test support: each test starts like a fresh app process, with the account store read anew. */
public final class StorageTestSupport {
    private StorageTestSupport() {
    }

    public static void freshAccounts(Context context) throws Exception {
        AccountManager manager = AccountManager.getInstance();
        set(manager, "accountList", null);
        set(manager, "listeners", new ArrayList<Object>());
        manager.initialize(context);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
