/*
 * Base for the app's support-library fragments: after its first onCreate it announces itself to a
 * FragmentCallback, then routes screen messages and user actions. Messages 13 and 37 start a
 * customizing activity for a screen, and its result comes back through onActivityResult to
 * onCommandResult. Selections and commands pass through the subclass hooks consumeSelection and
 * showConfirmation, and reach the optional ScreenCommandListener only when the hook returns false.
 * Instances ask to be retained across configuration changes.
 */
package ru.calbeto.taxi.driver.fragments;

import android.app.Activity;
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
import ru.calbeto.taxi.driver.app.ScreenCommandListener;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.service.ServiceManager;
import ru.calbeto.taxi.driver.ui.Command;
import ru.calbeto.taxi.driver.ui.DialogView;
import ru.calbeto.taxi.driver.ui.ScreenState;
import ru.calbeto.taxi.driver.util.ErrorReporter;

public abstract class BaseFragment extends Fragment
  implements Stoppable, ScreenCommandListener
{
  /**
   * Set by the constructor and cleared in the first onCreate, so onFragmentReady is delivered at
   * most once per instance.
   */
  protected boolean first = false;
  protected ScreenCommandListener listener;
  /**
   * Both customizing activities are started with this code, and onActivityResult uses it to pick
   * out their results.
   */
  int requestCode = 1;
  /**
   * Set to true by stop().
   */
  protected boolean ready = false;
  public SharedPreferences prefs;
  /**
   * While true, onStart skips its relayout request.
   */
  boolean layoutPending = false;

  /**
   * initDefaults is called from the constructor, so a subclass override runs before that
   * subclass's own field initializers.
   */
  public BaseFragment()
  {
    this.first = true;
    initDefaults();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Progress is cleared for every result, including results for other request codes.
    clearActivityProgress();
    if (requestCode == this.requestCode)
    {
      if (resultCode == Activity.RESULT_OK)
      {
        data.getStringArrayExtra("selected_items");
        int commandId = data.getIntExtra("command_id", 0);
        int operationId = data.getIntExtra("operation_id", 0);
        // Missing extras fall back to 0 ids and false, and selection results never reach
        // onCommandResult.
        if (!data.getBooleanExtra("is_select_result", false))
          onCommandResult(commandId, operationId);
      }
    }
    else
      super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // An attached activity is required here; onCreate runs only after attachment, so getActivity()
    // has a value.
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

  public void dispatchSelection(String[] ids, int command, int screenType)
  {
    onSelection(ids, command, screenType);
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
  }

  protected boolean consumeSelection(String[] ids, int command, int screenType)
  {
    return false;
  }

  protected void hideActivityProgress()
  {
    if ((getActivity() instanceof ActivityBase))
      ((ActivityBase)getActivity()).hideProgress();
  }

  /**
   * Returns true only for 13 and 37; for 22 the view is re-laid out but false is returned, so the
   * caller may still pass the message on. For 13 and 37 the body must be a ScreenState.
   */
  public boolean handleEvent( Message2 message)
  {
    boolean handled = false;
    switch (message.type)
    {
    case 13:
      openCustomizing(((ScreenState)message.body).getViewId());
      handled = true;
      break;
    case 22:
      requestLayout();
      break;
    case 37:
      openStateView(((ScreenState)message.body).getViewId());
      handled = true;
      break;
    default:
      break;
    }
    return handled;
  }

  protected void initDefaults()
  {
    setRetainInstance(true);
  }

  protected void onCommandResult(int command, int operation)
  {
  }

  @Override
  public void onItemCommand(String[] ids, int screenType, int command)
  {
    if (this.listener != null)
      this.listener.onItemCommand(ids, screenType, command);
  }

  @Override
  public final void onSelection(String[] ids, int command, int screenType)
  {
    // Final so that subclasses intercept a selection only by returning true from consumeSelection.
    if ((!consumeSelection(ids, command, screenType)) && (this.listener != null))
      this.listener.onSelection(ids, command, screenType);
  }

  @Override
  public final void onCommand(int command, int screenType)
  {
    // When showConfirmation returns true, for example for command 37, the command is swallowed and
    // the listener is not called.
    if ((!showConfirmation(command, screenType)) && (this.listener != null))
      this.listener.onCommand(command, screenType);
  }

  /**
   * With no activity, the screen looked up by viewId is re-sent as message 13 so another receiver
   * can open it. Otherwise progress is shown and later cleared in onActivityResult.
   */
  private void openCustomizing(long viewId)
  {
    FragmentActivity activity = getActivity();
    if (activity == null)
      ReportingToggle.send( new Message2(13, ServiceManager.getInstance().getScreen(viewId)));
    else
    {
      showActivityProgress();
      if (activity != null)
      {
        Intent intent = new Intent(getActivity(), ActivityCustomizing.class);
        intent.putExtra("id_view", viewId);
        startActivityForResult(intent, this.requestCode);
      }
    }
  }

  private void openStateView(long viewId)
  {
    FragmentActivity activity = getActivity();
    if (activity == null)
      ReportingToggle.send( new Message2(37, ServiceManager.getInstance().getScreen(viewId)));
    else
    {
      showActivityProgress();
      Intent intent;
      // On API level 11 and higher the state-view variant is used; older systems use the plain
      // customizing activity.
      if (Build.VERSION.SDK_INT >= 11)
        intent = new Intent(activity, ActivityCustomizing_ForStateView.class);
      else
        intent = new Intent(activity, ActivityCustomizing.class);
      intent.putExtra("id_view", viewId);
      startActivityForResult(intent, this.requestCode);
    }
  }

  public void requestLayout()
  {
    View view = getView();
    if (view != null)
      view.requestLayout();
  }

  public void selectItem( Command command)
  {
    if (DebugFlags.isDebug())
      ErrorReporter.debug("Отрабатываем команду с id = " + (command == null ? "null" : Integer.valueOf(command.id)) + " name = " + (command == null ? "null" : command.title));
  }

  public void setViewVisibility(View view, int visibility)
  {
    if (view != null)
      view.setVisibility(visibility);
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

  /**
   * Command 37 opens a dialog that cannot be cancelled. Its title is the standard_messages string,
   * its items come from a StandardMessageList, and ServerConfig supplies the limitO and limitP
   * values passed alongside ids 84 and 85.
   */
  protected boolean showConfirmation(int command, int screenType)
  {
    boolean shown;
    if (command == 37)
    {
      DialogView dialog = new DialogView(getString(R.string.standart_messages), new StandardMessageList(this), (short)84, ServerConfig.getInstance().limitO, (short)85, ServerConfig.getInstance().limitP);
      dialog.cancelable = false;
      ServiceManager.getInstance().showDialog(dialog);
      shown = true;
    }
    else
      shown = false;
    return shown;
  }

  /**
   * Commands that AppState reports as locked are dropped here before onCommand runs.
   */
  public void handleCommand(int command, int screenType)
  {
    if (!ru.calbeto.taxi.driver.app.state.AppState.getInstance().isLocked(command))
      onCommand(command, screenType);
  }
}
