/*
 * Click handler attached to the third button in bindViews; it runs the command at index 2 of
 * owner.getItems, and a shorter list is reported as an error.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;

class ThirdItemClickListener implements View.OnClickListener{
	final AbstractCommandScreen owner;
	
	ThirdItemClickListener(AbstractCommandScreen abstractCommandScreen) {
	    	super();
	        owner = abstractCommandScreen;
	    }
	    
	    @Override
	    public void onClick(View view) {
	        owner.onCommandSelected(2);
	}

	   
	}
