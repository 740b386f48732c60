/*
 * Click handler attached to the fourth button in bindViews; it runs the command at index 3 of
 * owner.getItems, and a shorter list is reported as an error.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;

class FourthItemClickListener implements View.OnClickListener{
	final AbstractCommandScreen owner;
	
	FourthItemClickListener(AbstractCommandScreen abstractCommandScreen) {
	    	super();
	        owner = abstractCommandScreen;
	    }
	    
	    @Override
	    public void onClick(View view) {
	        owner.onCommandSelected(3);
	}

	   
	}
