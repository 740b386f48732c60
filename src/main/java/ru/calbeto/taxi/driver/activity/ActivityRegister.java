/*
 * Hosts the self-registration wizard, which is driven by the RegistrationController held in
 * ServiceManager. onResume fetches the controller and asks for its current screen. A type 52
 * message carries a Screen, and showStep turns it into the matching fragment, whose listeners are
 * bound to this activity and that screen. Each message goes first to the current fragment and only
 * falls through to this activity when the fragment is absent, locked or declines it. Types 56 and
 * 57 end the activity with a cancelled or a successful result. The wait overlay follows the
 * controller's busy flag.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import ru.calbeto.monitor.message.Credentials;
import ru.calbeto.monitor.message.Message2;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.model.FormField;
import ru.calbeto.taxi.driver.model.ListScreen;
import ru.calbeto.taxi.driver.model.PhotoScreen;
import ru.calbeto.taxi.driver.model.RegistrationController;
import ru.calbeto.taxi.driver.model.Screen;
import ru.calbeto.taxi.driver.model.ScreenType;
import ru.calbeto.taxi.driver.model.SingleFieldScreen;
import ru.calbeto.taxi.driver.model.TextScreen;
import ru.calbeto.taxi.driver.model.WebScreen;
import ru.calbeto.taxi.driver.selfregister.BaseFormFragment;
import ru.calbeto.taxi.driver.selfregister.FieldTypeParser;
import ru.calbeto.taxi.driver.selfregister.FieldsListFragment;
import ru.calbeto.taxi.driver.selfregister.FieldsListItem;
import ru.calbeto.taxi.driver.selfregister.PhotoFragment;
import ru.calbeto.taxi.driver.selfregister.SelfRegisterInitFragment;
import ru.calbeto.taxi.driver.selfregister.SelfRegisterValueFragment;
import ru.calbeto.taxi.driver.selfregister.TextFieldItem;
import ru.calbeto.taxi.driver.selfregister.TextFragment;
import ru.calbeto.taxi.driver.selfregister.ValueFieldInfo;
import ru.calbeto.taxi.driver.selfregister.WebFieldItem;
import ru.calbeto.taxi.driver.selfregister.WebFragment;
import ru.calbeto.taxi.driver.service.ServiceManager;

public class ActivityRegister extends ActivityBase {
    /**
     * Set in onResume; when ServiceManager has no controller, the activity finishes instead.
     */
    RegistrationController currentSession;
    /**
     * The fragment last shown by showFragment, which gets the first chance at each message.
     */
    BaseFormFragment currentFragment;
    View waitView;

    /**
     * Used when a null screen arrives. It restarts the controller and shows the init fragment with
     * plain commit(). That fragment is not stored in currentFragment.
     */
    private void restartRegistration(){
        currentSession.startRegistration();
        SelfRegisterInitFragment fragment = new SelfRegisterInitFragment();
        fragment.setController(currentSession);
        getSupportFragmentManager().beginTransaction().replace(R.id.frameContent, fragment).commit();
    }

    /**
     * Does nothing once the activity is finishing. commitAllowingStateLoss lets a step arriving
     * after the state has been saved be shown instead of throwing IllegalStateException.
     */
    private void showFragment(BaseFormFragment fragment){
        if (isFinishing())
            return;
        fragment.setController(currentSession);
        getSupportFragmentManager().beginTransaction().replace(R.id.frameContent, fragment).commitAllowingStateLoss();

        currentFragment = fragment;
    }

    private void showStep(Screen screen){
        if(screen == null) {
            restartRegistration();
        } else {
            setTitleText(screen.getCaption(), "");

            // Single-field steps open the keyboard and resize the window around it. All other step
            // types leave the window unadjusted.
            if(screen.getType() == ScreenType.singleField) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            } else {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }

            // The switch has no default, so an unknown type shows no new fragment, while the title
            // and the wait overlay are still updated.
            switch (screen.getType()){
                case singleField:
                    showSingleFieldStep(screen);
                    break;
                case fieldsList:
                    showFieldsListStep(screen);
                    break;
                case textMessage:
                    showTextMessageStep(screen);
                    break;
                case web:
                    showWebStep(screen);
                    break;
                case photo:
                    showPhotoStep(screen);
                    break;
            }

            // Busy means the overlay covers the step until the controller sends its next screen.
            if(currentSession != null && currentSession.getBusy()){
                showWaitView("");
            } else {
                hideWaitView();
            }
        }
    }

    void showWaitView(String message) {
        setViewVisibility(waitView, View.VISIBLE);
    }

    void hideWaitView() {
        setViewVisibility(waitView, View.GONE);
    }

    private void showPhotoStep(Screen screen){
        final PhotoScreen photoScreen = (PhotoScreen)screen;
        final PhotoFragment photoFragment = new PhotoFragment(ActivityRegister.class);

        photoFragment.setPhotoField(
                new PhotoFieldItem(
                        this,
                        photoScreen,
                        new PhotoSubmitListener(
                                this,
                                photoScreen
                        ),
                        new PhotoCancelListener(
                                this,
                                photoScreen
                        ),
                        photoScreen
                )
        );
        showFragment(photoFragment);
    }

    private void showFieldsListStep(Screen screen){
        final ListScreen s = (ListScreen)screen;
        // Values are copied only when the shared screen is a ListScreen with the same step and
        // process. Ids are compared ignoring case, so a field "Phone" in the old copy fills
        // "phone" in the new one. If several old fields match one new field, the last match wins.
        final Screen sharedScreen = currentSession.getSharedScreen();
        // Carry entered values over from the previously shown copy of the same step
        if (sharedScreen != null && sharedScreen instanceof ListScreen && sharedScreen.getStep() == s.getStep() && sharedScreen.getProcess() == s.getProcess()) {
            for (FormField f : ((ListScreen) sharedScreen).getItems()) {
                for (FormField f2 : s.getItems()) {
                    if (f.getId().equalsIgnoreCase(f2.getId()))
                        f2.setCurrentValue(f.getCurrentValue());
                }
            }
        }

        // The OK and cancel listeners get the ListScreen, and the back listener gets the same
        // screen under its base type.
        final FieldsListFragment fieldsListFragment = new FieldsListFragment();
        fieldsListFragment.setItem(
            new FieldsListItem(
                    s.getCaption(),
                    s.getCancelText(),
                    s.getSuccessText(),
                    s.getItems(),
                    new FieldsListOkListener(
                            this,
                        s
                    ),
                    new FieldsListCancelListener(
                            this,
                            s
                    ),
                    new FieldsListBackListener(
                            this,
                            screen
                    )
            )
        );
        showFragment(fieldsListFragment);
    }

    private void showSingleFieldStep(Screen screen){
        final SingleFieldScreen f = (SingleFieldScreen)screen;
        final SelfRegisterValueFragment fieldFragment = new SelfRegisterValueFragment();
        // The server's value type string is turned into a field type by FieldTypeParser. Prefix
        // and mask go to the fragment unchanged.
        fieldFragment.setField(
                new ValueFieldInfo(
                        f.getPrompt(),
                        f.getCancelText(),
                        f.getSuccessText(),
                        f.getHint(),
                        FieldTypeParser.parseType(f.getValueType()),
                        f.getValue(),
                        f.getFieldId(),
                        f.getPrefix(),
                        f.getMask(),
                        new SingleFieldSubmitListener(
                                this,
                                f
                        ),
                        new SingleFieldCancelListener(
                                this,
                                f
                        )
                )
        );
        showFragment(fieldFragment);
    }

    private void showTextMessageStep(Screen screen){
        final TextScreen t = (TextScreen)screen;
        final TextFragment fragment = new TextFragment();
        fragment.setItem(
                new TextFieldItem(
                        t.getCancelText(),
                        t.getSuccessText(),
                        t.getHtml(),
                        t.getText(),
                        new TextOkListener(
                                this,
                                t
                        ),
                        new TextCancelListener(
                                this,
                                t
                        )
                )
        );
        showFragment(fragment);
    }

    private void showWebStep(Screen screen){
        final WebScreen s = (WebScreen)screen;
        final WebFragment fragment = new WebFragment();
        fragment.setItem(
                new WebFieldItem(
                        s.getCancelText(),
                        s.getSuccessText(),
                        s.getUrl(),
                        new WebReadyListener(
                                this,
                                s
                        ),
                        new WebCancelListener(
                                this,
                                s
                        )
                )
        );
        showFragment(fragment);
    }

    @Override
    protected void handleCommand(Message2 message) {
        // Messages that arrive after finish() or destruction are dropped here, before the switch.
        if(currentFragment == null || currentFragment.isLocked() || !currentFragment.handleEvent(message)) {
            if(isFinishing() || destroyed)
                return;

            // Type 52 carries the next Screen in body. Type 56 ends with RESULT_CANCELED and type
            // 57 ends with RESULT_OK.
            switch (message.type){
                case 52:
                    showStep((Screen)message.body);
                    break;
                case 56:
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                case 57:
                    Intent intent = new Intent();
                    Credentials credentials = (Credentials)message;
                    // Login and password go back to the caller as the "login" and "password"
                    // extras.
                    intent.putExtra("login", credentials.getLogin());
                    intent.putExtra("password", credentials.getPassword());
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
            // Every message that falls through, including 52, 56 and 57, also reaches
            // ActivityBase.
            super.handleCommand(message);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected String getSubtitleText() {
        return "";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        waitView = findViewById(R.id.frameWait);
        // Taps on the wait overlay go to WaitClickListener.
        waitView.setOnClickListener(new WaitClickListener(this));
    }

    @Override
    protected void onDestroy() {
        // The controller is deactivated before the handler is unregistered, and the soft input
        // mode is reset afterwards.
        if(currentSession != null)
            currentSession.deactivate();
        ServiceManager.getInstance().register(handler, false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ServiceManager.getInstance().register(handler);

        // The controller is fetched again on each resume. A missing controller ends the activity
        // with RESULT_CANCELED; otherwise the controller is asked for its current screen.
        currentSession = ServiceManager.getInstance().getRegistrationController();
        if(currentSession == null) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            currentSession.showCurrentScreen();
        }
    }
}
