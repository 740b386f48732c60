/*
 * Declares the operations a labelled field view offers: clear it, read and set its hint, label and
 * text, and report whether it is checked, enabled or visible.
 */
package ru.calbeto.taxi.driver.callbacks;

public abstract interface TextFieldView
{
  public abstract void clear();

  public abstract String getHint();

  public abstract String getLabel();

  public abstract String getText2();

  public abstract boolean isChecked();

  public abstract boolean isEnabled();

  public abstract boolean isVisible();

  public abstract void setHint(CharSequence hint);

  public abstract void setLabel(CharSequence label);

  public abstract void setText2(CharSequence text);
}
