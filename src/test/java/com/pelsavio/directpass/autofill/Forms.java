/*
 * Plays the system's part toward PwMAutofillService. It builds a login screen in a bare activity,
 * takes an AssistStructure of it under another app's package name, binds the service through its
 * IAutoFillService binder, and sends fill and save requests. Each request idles the main looper so
 * the service's work is done before returning. The form is two EditTexts in a vertical
 * LinearLayout, e-mail first and password second, and field reads them back by that index.
 * addPasscard stores a passcard through the app's remote source so a later fill request has
 * something to match.
 */
package com.pelsavio.directpass.autofill;

import android.app.Activity;
import android.app.assist.AssistStructure;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.content.Intent;
import android.os.ICancellationSignal;
import android.os.RemoteException;
import android.service.autofill.AutofillService;
import android.service.autofill.FillContext;
import android.service.autofill.FillRequest;
import android.service.autofill.FillResponse;
import android.service.autofill.IAutoFillService;
import android.service.autofill.IFillCallback;
import android.service.autofill.ISaveCallback;
import android.service.autofill.SaveRequest;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelsavio.directpass.autofill.service.PwMAutofillService;
import com.pelsavio.directpass.fragment.passcard.PassCardDataSource;
import com.pelsavio.directpass.fragment.passcard.PassCardRemoteSource;
import com.pelsavio.directpass.fragment.passcard.PasswordItem;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.testing.SignedInApp;

import java.util.ArrayList;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's side of autofill: another app's login screen, the AssistStructure the system takes of
 * it, and the fill and save requests it sends the app's autofill service.
 */
public final class Forms {

    private Forms() {
    }

    /** A login form of two fields, an e-mail address and a password, as an app shows it. */
    public static LinearLayout loginForm(Context context) {
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        EditText user = new EditText(context);
        // Only the input types mark the fields as e-mail and password; the views carry no ids or
        // hints.
        user.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        EditText password = new EditText(context);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        form.addView(user);
        form.addView(password);
        return form;
    }

    /** A login screen showing the login form. */
    static Activity loginScreen() {
        // setup takes the activity through create, start and resume, so it has a window before the
        // form is set as its content.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        screen.setContentView(loginForm(screen));
        SignedInApp.idle();
        return screen;
    }

    static EditText field(Activity screen, int index) {
        // Relies on the layout loginScreen builds: the content frame's first child is the form,
        // index 0 is the e-mail field and 1 the password. Views added later sit at index 2 and
        // beyond.
        LinearLayout form = (LinearLayout) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return (EditText) form.getChildAt(index);
    }

    /** The structure the system takes of the screen for autofill, as the app of the given package. */
    static AssistStructure structureOf(Activity screen, String packageName) {
        // A new structure is taken on every call, so a save request sees text typed into the
        // fields after an earlier fill request.
        AssistStructure structure = new AssistStructure(screen, true, 0);
        // The component's package is what names the app the form belongs to; the class part is
        // just that package plus a fixed suffix.
        structure.setActivityComponent(new ComponentName(packageName, packageName + ".LoginActivity"));
        return structure;
    }

    /** The autofill service as the system binds it. */
    static IAutoFillService service() {
        Intent bind = new Intent(AutofillService.SERVICE_INTERFACE)
                .setClass(RuntimeEnvironment.getApplication(), PwMAutofillService.class);
        // asInterface wraps the binder that onBind returns, so the test calls the service through
        // the same AIDL methods the system uses.
        return IAutoFillService.Stub.asInterface(Robolectric.buildService(PwMAutofillService.class, bind).create().get().onBind(bind));
    }

    /** Sends a fill request for the structure and returns the service's answer (null: none). */
    static FillResponse fill(IAutoFillService service, Activity screen, String packageName) throws RemoteException {
        // A one-slot array lets the anonymous callback hand back its result, since it can capture
        // only effectively final locals. The slot stays null if onSuccess is never called.
        final FillResponse[] answer = new FillResponse[1];
        IFillCallback callback = new IFillCallback.Stub() {
            @Override
            public void onCancellable(ICancellationSignal cancellation) {
            }

            @Override
            public void onSuccess(FillResponse response) {
                answer[0] = response;
            }

            @Override
            public void onFailure(int requestId, CharSequence message) {
                // Fails the test at once, so a null from this method never hides a failure the
                // service reported.
                throw new AssertionError("fill failed: " + message);
            }
        };
        // The request and its context both use id 1, and the focused field is the e-mail field.
        FillContext context = new FillContext(1, structureOf(screen, packageName), field(screen, 0).getAutofillId());
        FillRequest request = new FillRequest(1, new ArrayList<>(Collections.singletonList(context)),
                new ArrayList<String>(), null, 0, null, null);
        service.onFillRequest(request, callback);
        // Drains the main looper so any work the service posts finishes before the slot is read.
        SignedInApp.idle();
        return answer[0];
    }

    /** Sends a save request for the structure, as the system does once the user leaves the screen. */
    static void save(IAutoFillService service, Activity screen, String packageName) throws RemoteException {
        // Both outcomes are ignored; callers check what the save did by looking at the stored
        // passcards.
        ISaveCallback callback = new ISaveCallback.Stub() {
            @Override
            public void onSuccess(android.content.IntentSender intentSender) {
            }

            @Override
            public void onFailure(CharSequence message) {
            }
        };
        // For a save, the focused field is the password field.
        FillContext context = new FillContext(1, structureOf(screen, packageName), field(screen, 1).getAutofillId());
        service.onSaveRequest(new SaveRequest(new ArrayList<>(Collections.singletonList(context)), new Bundle(), null), callback);
        SignedInApp.idle();
    }

    /** Adds a passcard for an app through the app's own save path and waits until it is stored. */
    public static void addPasscard(Context context, String name, String account, String password, String packageName) {
        PasswordItem item = new PasswordItem();
        item.displayName = name;
        item.account = account;
        item.value = password;
        item.url = "";
        // Set by the callback. The wait below ends only once it flips, or fails after
        // SignedInApp.TIMEOUT.
        final boolean[] saved = new boolean[1];
        PassCardRemoteSource.getInstance(context).createPasscardForAutofill(item, packageName,
                new PassCardDataSource.SavePassCardCallback() {
                    @Override
                    public void onPassCardSaved(UserDataResponse.DataBean.PasscardBean passcard) {
                        saved[0] = true;
                    }

                    @Override
                    public void onDataError(int errorCode) {
                        // An error or missing data fails the test from inside the callback instead
                        // of leaving the wait to run out.
                        throw new AssertionError("passcard not saved: " + errorCode);
                    }

                    @Override
                    public void onDataNotAvailable() {
                        throw new AssertionError("passcard not saved");
                    }
                });
        SignedInApp.idleUntil(() -> saved[0], SignedInApp.TIMEOUT);
    }
}
