/*
 * Shows the customizing screen as a window that covers part of the display, with its own way of
 * registering its handler with ServiceManager. It checks some message types against its own view
 * before the base handling sees them.
 */
package ru.calbeto.taxi.driver.activity;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import ru.calbeto.monitor.message.Message2;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.ui.AppView;
import ru.calbeto.taxi.driver.ui.ScreenState;
import ru.calbeto.taxi.driver.service.ServiceManager;

public class ActivityCustomizing_ForStateView extends ActivityCustomizing {

    @Override
    protected void registerHandler() {
        ServiceManager.getInstance().setHandlerPaused(handler, true);
    }

    @Override
    protected void unregisterHandler() {
        ServiceManager.getInstance().unregister(handler, true);
    }

    @Override
    protected void handleCommand(Message2 m)
    {
      // These checks run before the base class offers the message to the content fragment. A
      // type-16 close for this view cancels and finishes here without calling removeView. A
      // type-38 message is dropped unless its body is this activity's handler.
      switch (m.type)
      {
        case 16:
          if(m.body instanceof Long && ((Long) m.body).longValue() == viewId)
          {
            setResult(RESULT_CANCELED);
            finish();
            return;
          }
          break;
        case 37:
          // This window's own view pushed again: the window shows its new content, and no
          // other window opens.
          if (m.body instanceof ScreenState && ((ScreenState) m.body).getId() == viewId)
          {
            appView = (AppView) m.body;
            content = null;
            showTab(tabHost.getCurrentTabTag());
            return;
          }
          break;
        case 38:
          if(m.body != handler)
          {
            return;
          }
          break;
        default:
          break;
      }
      super.handleCommand(m);
    }    
    @Override
	protected void onStartHook() {
	  super.onStartHook();
	}
    
	@Override
	 protected void onCreate(Bundle savedInstanceState)
	  {
	    super.onCreate(savedInstanceState);
	    // Portrait uses 95% of the display width and 85% of its height; otherwise 75% of the width
	    // and the full height. Example: a 1080x1920 portrait display gives a 1026x1632 window.
	    Window window = getWindow();
		if(window != null){
			if(getString(R.string.orientation).equalsIgnoreCase("port")){
				window.setLayout((int)(0.95*getWindowManager().getDefaultDisplay().getWidth()), (int)(0.85*getWindowManager().getDefaultDisplay().getHeight()));
			}else{
				window.setLayout((int)(0.75*getWindowManager().getDefaultDisplay().getWidth()), WindowManager.LayoutParams.MATCH_PARENT);
			}
		}
	}
	
    @Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    }
}
