/*
 * Helpers shared by the profile tests that leave the phone logged in, either as the seeded driver
 * with his sub-profile 0 or as a fleet trainer. They also find the first text field inside any
 * view tree. The class only holds static methods and is never instantiated.
 */
package io.carx.app.carx.profiles;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import io.carx.app.TestSupport;
import io.carx.app.carx.datamanagement.DatabaseHelper;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.helpers.Subuser;
import io.carx.app.carxsdk.datamanagement.CarXLibraryLocalStore;

// What a login leaves on the phone for the seeded driver 9000000001 (CarX Demo Fleet) or a trainer of that fleet
final class ProfilesLogin {
    private ProfilesLogin() {
    }

    static UserLocalStore driver(Context context) {
        // The sub-profile is written both to the UserLocalStore and to the DatabaseHelper table,
        // so the current profile and the profile list agree from the start. The SDK store is then
        // marked connected.
        UserLocalStore store = TestSupport.logInDriver();
        store.storeSubuser(new Subuser(0, "Ravi Kumar", "9000000001", "ravi@carx-demo.example", ""));
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        db.addSubUser(0, "Ravi Kumar", "9000000001", "ravi@carx-demo.example", "", db.getWritableDatabase());
        new CarXLibraryLocalStore(context).setConnectStatus(true);
        return store;
    }

    static UserLocalStore trainer(Context context) {
        // The trainer is set up only through UserLocalStore fields (engineer flag, organisation,
        // mobile, name, email), without TestSupport's driver login.
        UserLocalStore store = new UserLocalStore(context);
        store.setEngineer(true);
        store.storeOrganizationData("CarX Demo Fleet", "DEMO-FLEET-KEY");
        store.saveEngineerMobile("9000000077");
        store.saveEngineerName("Kiran Trainer");
        store.saveOrgEmail("fleet@carx-demo.example");
        return store;
    }

    /**
     * The search is depth-first in child order and returns the first EditText it meets, or null if
     * the tree has none. This lets a dialog's input be filled without knowing its id.
     */
    static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
