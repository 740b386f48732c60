package ru.calbeto.taxi.driver.task;

import ru.calbeto.monitor.message.Message2;
import ru.calbeto.monitor.message.ReportingToggle;
import ru.calbeto.taxi.driver.app.AppAplication;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.service.ServiceManager;
import ru.calbeto.taxi.driver.util.StringUtils;

public final class Notification
{
  private String firstText;
  private String secondText;
  private String thirdText;
  private String url;
  private boolean hasAction;
  private String action;
  protected boolean ready;
  private String promoCode;

  public String getUrl()
  {
    return url;
  }

  /**
   * Setting an action also marks the notification ready. It switches sendNotification to the
   * message that carries the action.
   */
  public void setAction( String action )
  {
    this.ready = true;
    this.hasAction = true;
    this.action = action;
  }

  /**
   * The placeholder token is replaced with the app name in the three texts and the url. The promo
   * code is stored unchanged. Either setter marks the notification ready.
   */
  public void setTexts( String firstText, String secondText, String thirdText, String url, String promoCode )
  {
    final String appName = AppAplication.getContext().getString( R.string.app_name );
    this.firstText = StringUtils.replaceAll( firstText, "\\[НАЗВАНИЕ_ПРИЛОЖЕНИЯ\\]", appName );
    this.secondText = StringUtils.replaceAll( secondText, "\\[НАЗВАНИЕ_ПРИЛОЖЕНИЯ\\]", appName );
    this.thirdText = StringUtils.replaceAll( thirdText, "\\[НАЗВАНИЕ_ПРИЛОЖЕНИЯ\\]", appName );
    this.url = StringUtils.replaceAll( url, "\\[НАЗВАНИЕ_ПРИЛОЖЕНИЯ\\]", appName );
    this.promoCode = promoCode;
    this.ready = true;
  }

  /**
   * Asks the server for the referral texts; they come back as message 62 (ReferralTexts).
   */
  public void requestTexts()
  {
    ServiceManager.getInstance().requestReferralTexts();
  }

  public String getFirstText()
  {
    return firstText;
  }

  public String getSecondText()
  {
    return secondText;
  }

  public String getPromoCode()
  {
    return promoCode;
  }

  public boolean isReady()
  {
    return ready;
  }

  /**
   * Asks the server for the friends' statuses; they come back as message 63 (FriendsList).
   */
  public void requestFriendsStatuses()
  {
    ServiceManager.getInstance().requestFriendsStatuses();
  }

  /**
   * Sends message 65 with the action once setAction has been called, and otherwise a bare message
   * 64. hasAction is never reset here.
   */
  public void sendNotification()
  {
    if ( hasAction )
    {
      ReportingToggle.send( new Message2( 65, action ) );
    }
    else
    {
      ReportingToggle.send( new Message2( 64 ) );

    }
  }
}
