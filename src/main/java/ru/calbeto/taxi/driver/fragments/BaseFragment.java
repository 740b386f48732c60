package ru.calbeto.taxi.driver.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import ru.calbeto.monitor.Stoppable;
import ru.calbeto.monitor.message.Message2;
import ru.calbeto.monitor.message.ReportingToggle;
import ru.calbeto.taxi.driver.DebugFlags;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.activity.ActivityBase;
import ru.calbeto.taxi.driver.activity.ActivityCustomizing;
import ru.calbeto.taxi.driver.activity.ActivityCustomizing_ForStateView;
import ru.calbeto.taxi.driver.app.PermissionListener;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.service.ServiceManager;
import ru.calbeto.taxi.driver.ui.Command;
import ru.calbeto.taxi.driver.ui.DialogView;
import ru.calbeto.taxi.driver.ui.ScreenState;
import ru.calbeto.taxi.driver.util.ErrorReporter;

/**
 * Fragment base that opens customizing screens for messages 13 and 37. It passes permission and
 * result callbacks to listener unless a subclass consumes them, and announces itself once to a
 * FragmentCallback.
 */
public abstract class BaseFragment extends Fragment
  implements Stoppable, PermissionListener
{
  protected boolean first = false;
  protected PermissionListener listener;
  int requestCode = 1;
  protected boolean ready = false;
  public SharedPreferences prefs;
  boolean layoutPending = false;

  public BaseFragment()
  {
    // first ensures that only the first a(Bundle) call announces the fragment.
    this.first = true;
    initDefaults();
  }

  /**
   * Only results for requestCode are handled here. RESULT_OK (-1) with is_select_result false
   * forwards command_id and operation_id, both defaulting to 0. Other request codes go to super.
   */
  @Override
  public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    clearActivityProgress();
    if (paramInt1 == this.requestCode)
    {
      if (paramInt2 == -1)
      {
        paramIntent.getStringArrayExtra("selected_items");
        int i = paramIntent.getIntExtra("command_id", 0);
        int j = paramIntent.getIntExtra("operation_id", 0);
        if (!paramIntent.getBooleanExtra("is_select_result", false))
          onCommandResult(i, j);
      }
    }
    else
      super.onActivityResult(paramInt1, paramInt2, paramIntent);
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);

    // Preferences are taken from the application context rather than the fragment's activity.
    this.prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
    if (this.first)
    {
      this.first = false;
      // A FragmentCallback returned by getParentFragment() is preferred. The activity is notified
      // only when it gives none.
      if ((getParentFragment() != null) && ((getParentFragment() instanceof FragmentCallback)))
        ((FragmentCallback)getParentFragment()).onFragmentReady(this);
      else if ((getActivity() instanceof FragmentCallback))
        ((FragmentCallback)getActivity()).onFragmentReady(this);
    }
  }

  protected void clearActivityProgress()
  {
    if ((getActivity() instanceof ActivityBase))
      ((ActivityBase)getActivity()).clearProgress();
  }

  public void dispatchSelection(String[] paramArrayOfString, int paramInt1, int paramInt2)
  {
    onPermissionsGranted(paramArrayOfString, paramInt1, paramInt2);
  }

  @Override
  public void onSaveInstanceState(Bundle paramBundle)
  {
  }

  /**
   * Subclasses return true to keep the selection from reaching listener.
   */
  protected boolean consumeSelection(String[] paramArrayOfString, int paramInt1, int paramInt2)
  {
    return false;
  }

  protected void hideActivityProgress()
  {
    if ((getActivity() instanceof ActivityBase))
      ((ActivityBase)getActivity()).hideProgress();
  }

  public boolean handleEvent( Message2 paramMessage)
  {
    boolean bool = false;
    switch (paramMessage.type)
    {
    case 13:
      openCustomizing(((ScreenState)paramMessage.body).getViewId());
      bool = true;
      break;
    case 22:
      requestLayout();
      break;
    case 37:
      openStateView(((ScreenState)paramMessage.body).getViewId());
      bool = true;
      break;
    default:
      break;
    }
    return bool;
  }

  protected void initDefaults()
  {
    setRetainInstance(true);
  }

  protected void onCommandResult(int paramInt1, int paramInt2)
  {
  }

  @Override
  public void onPermissionsDenied(String[] paramArrayOfString, int paramInt1, int paramInt2)
  {
    if (this.listener != null)
      this.listener.onPermissionsDenied(paramArrayOfString, paramInt1, paramInt2);
  }

  @Override
  public final void onPermissionsGranted(String[] paramArrayOfString, int paramInt1, int paramInt2)
  {
    if ((!consumeSelection(paramArrayOfString, paramInt1, paramInt2)) && (this.listener != null))
      this.listener.onPermissionsGranted(paramArrayOfString, paramInt1, paramInt2);
  }

  @Override
  public final void onResult(int paramInt1, int paramInt2)
  {
    // Command 37 is consumed by showConfirmation and never reaches listener.
    if ((!showConfirmation(paramInt1, paramInt2)) && (this.listener != null))
      this.listener.onResult(paramInt1, paramInt2);
  }

  private void openCustomizing(long paramLong)
  {
    FragmentActivity localFragmentActivity = getActivity();
    // Without an activity, the request is sent again as message 13 carrying the screen for this
    // id.
    if (localFragmentActivity == null)
      ReportingToggle.send( new Message2(13, ServiceManager.getInstance().getScreen(paramLong)));
    else
    {
      showActivityProgress();
      if (localFragmentActivity != null)
      {
        Intent localIntent = new Intent(getActivity(), ActivityCustomizing.class);
        localIntent.putExtra("id_view", paramLong);
        startActivityForResult(localIntent, this.requestCode);
      }
    }
  }

  private void openStateView(long paramLong)
  {
    FragmentActivity localFragmentActivity = getActivity();
    if (localFragmentActivity == null)
      ReportingToggle.send( new Message2(37, ServiceManager.getInstance().getScreen(paramLong)));
    else
    {
      showActivityProgress();
      Intent localIntent;
      // SDK 11 and above use the state-view activity, and older versions use the plain customizing
      // activity.
      if (Build.VERSION.SDK_INT >= 11)
        localIntent = new Intent(localFragmentActivity, ActivityCustomizing_ForStateView.class);
      else
        localIntent = new Intent(localFragmentActivity, ActivityCustomizing.class);
      localIntent.putExtra("id_view", paramLong);
      startActivityForResult(localIntent, this.requestCode);
    }
  }

  public void requestLayout()
  {
    View localView = getView();
    if (localView != null)
      localView.requestLayout();
  }

  public void selectItem( Command paramCommand)
  {
    if (DebugFlags.isDebug())
      ErrorReporter.debug("Отрабатываем команду с id = " + (paramCommand == null ? "null" : Integer.valueOf(paramCommand.id)) + " name = " + (paramCommand == null ? "null" : paramCommand.title));
  }

  public void setViewVisibility(View paramView, int paramInt)
  {
    if (paramView != null)
      paramView.setVisibility(paramInt);
  }

  @Override
  public void stop()
  {
    this.ready = true;
  }

  protected void showActivityProgress()
  {
    if ((getActivity() instanceof ActivityBase))
      ((ActivityBase)getActivity()).showProgress();
  }

  @Override
  public void onStart()
  {
    // A relayout is requested before super.onStart() unless layoutPending is set.
    if (!this.layoutPending)
      requestLayout();
    super.onStart();
  }

  protected boolean showConfirmation(int paramInt1, int paramInt2)
  {
    boolean bool;
    // Only command 37 opens the standard messages dialog. All other commands return false and go
    // on to listener.
    if (paramInt1 == 37)
    {
      DialogView localDialogView = new DialogView(getString(R.string.standart_messages), new StandardMessageList(this), (short)84, ServerConfig.getInstance().limitO, (short)85, ServerConfig.getInstance().limitP);
      localDialogView.cancelable = false;
      ServiceManager.getInstance().showDialog(localDialogView);
      bool = true;
    }
    else
      bool = false;
    return bool;
  }

  public void handleCommand(int paramInt1, int paramInt2)
  {
    // Commands locked in AppState are dropped before reaching onResult or listener.
    if (!ru.calbeto.taxi.driver.app.state.AppState.getInstance().isLocked(paramInt1))
      onResult(paramInt1, paramInt2);
  }
}
