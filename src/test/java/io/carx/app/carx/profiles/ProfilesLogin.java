package io.carx.app.carx.profiles;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import io.carx.app.carx.datamanagement.DatabaseHelper;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.helpers.Car;
import io.carx.app.carx.helpers.Subuser;
import io.carx.app.carx.helpers.User;
import io.carx.app.carxsdk.datamanagement.CarXLibraryLocalStore;
import io.carx.app.carxsdk.helpers.CarXUser;

// What a login leaves on the phone for the seeded driver 9000000001 (CarX Demo Fleet) or a trainer of that fleet
final class ProfilesLogin {
    private ProfilesLogin() {
    }

    static UserLocalStore driver(Context context) {
        UserLocalStore store = new UserLocalStore(context);
        store.storeUserData(new User(1, "Ravi Kumar", "ravi@carx-demo.example", "9000000001", "2026-01-05 09:30:00"));
        store.storeCarData(new Car("11", "KA01AB1234", "Maruti Suzuki", "Swift", "Petrol"));
        store.storeOrganizationData("CarX Demo Fleet", "DEMO-FLEET-KEY");
        store.storeSubuser(new Subuser(0, "Ravi Kumar", "9000000001", "ravi@carx-demo.example", ""));
        store.setUserLoggedIn(true);
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        db.addSubUser(0, "Ravi Kumar", "9000000001", "ravi@carx-demo.example", "", db.getWritableDatabase());
        CarXLibraryLocalStore sdk = new CarXLibraryLocalStore(context);
        sdk.storeUserData(new CarXUser("Ravi Kumar", "KA01AB1234", "9000000001", "token", "DEMO-FLEET-KEY"));
        sdk.setConnectStatus(true);
        return store;
    }

    static UserLocalStore trainer(Context context) {
        UserLocalStore store = new UserLocalStore(context);
        store.setEngineer(true);
        store.storeOrganizationData("CarX Demo Fleet", "DEMO-FLEET-KEY");
        store.saveEngineerMobile("9000000077");
        store.saveEngineerName("Kiran Trainer");
        store.saveOrgEmail("fleet@carx-demo.example");
        return store;
    }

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
