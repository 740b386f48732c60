/*
 * A fragment base that fills up to four command buttons from the screen state's command list and
 * sends clicks and list-item choices to the command host. bindViews must run after initialize: it
 * finds the panels and buttons through subclass finders, adds the default command, and then either
 * fills the buttons at once or hides them and asks the host for the first and second command
 * lists. handleEvent merges type 19 list replies and type 20 single replies into the commands,
 * header rows and action items. Four stores of outstanding requests are shared across these
 * methods: pendingFirstId, pendingSecondId, pendingIds and pendingValues. The host hears
 * onRequestsFinished only once all four are empty.
 */
package ru.calbeto.taxi.driver.fragments;

import android.support.v7.app.AlertDialog;
import android.support.v4.util.SparseArrayCompat;
import android.content.res.Configuration;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import ru.calbeto.monitor.Notifier;
import ru.calbeto.monitor.message.Message2;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.data.ChoiceGroup;
import ru.calbeto.taxi.driver.data.CommandResult;
import ru.calbeto.taxi.driver.resources.StringResources;
import ru.calbeto.taxi.driver.util.CommandCodes;
import ru.calbeto.taxi.driver.app.ScreenCommandListener;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.ui.ActionItem;
import ru.calbeto.taxi.driver.ui.ActivityListener;
import ru.calbeto.taxi.driver.ui.AddressEditor;
import ru.calbeto.taxi.driver.ui.AppView;
import ru.calbeto.taxi.driver.ui.Command;
import ru.calbeto.taxi.driver.ui.CommandListener;
import ru.calbeto.taxi.driver.ui.HeaderListItem;
import ru.calbeto.taxi.driver.ui.HeaderView;
import ru.calbeto.taxi.driver.ui.ListItem;
import ru.calbeto.taxi.driver.ui.ResourceIconMapper;
import ru.calbeto.taxi.driver.ui.SimpleListItem;
import ru.calbeto.taxi.driver.ui.adapters.TextListAdapter;
import ru.calbeto.taxi.driver.ui.controls.ImgButton;
import ru.calbeto.taxi.driver.util.CommandNames;
import ru.calbeto.taxi.driver.util.DialogUtils;
import ru.calbeto.taxi.driver.util.ErrorReporter2;
import ru.calbeto.taxi.driver.util.StringUtils;

/**
 * Base for screens with up to four command buttons. It tracks list requests that are still
 * awaiting replies and calls notifyRequestsFinished once none remain.
 */
public abstract class AbstractCommandScreen extends BaseFragment implements MenuCallback, CommandListener {
	protected AppView screenState;
	protected ActivityListener commandHost;	
	protected View firstButton;
	protected View secondButton;

	protected View thirdButton;

	protected View fourthButton;
	protected View firstPanel;
	protected View secondPanel;
	protected View thirdPanel;
	protected View fourthPanel;

    HeaderView headerView;

	/**
	 * A list id whose reply will fill the first command group through applyChoices, or 0 when none
	 * is awaited; pendingSecondId does the same for the second group.
	 */
	int pendingFirstId = 0;
	int pendingSecondId = 0;
	
	/**
	 * The commands shown in the last item dialog; CommandChoiceListener reads an entry by its
	 * dialog index, so the order must stay the same while the dialog is open.
	 */
	Vector choices = null;
	protected int orientation = Configuration.ORIENTATION_PORTRAIT;	
	
	/**
	 * lastCommandId and lastCommandTime drive the repeat filter in selectItem and change only when
	 * a command is accepted.
	 */
	int lastCommandId;
	long lastCommandTime;
	/**
	 * Holds the Integer list ids requested by markPending; a type 19 reply with a matching id
	 * removes the id and replaces the matching HeaderListItem.
	 */
	Vector pendingIds = new Vector();
	protected Vector items;
	/**
	 * Maps a command id to a Vector of list item ids whose results resolveOrQueue could not get at
	 * once; replies of type 19 and 20 remove entries, and an emptied entry is removed.
	 */
	SparseArrayCompat pendingValues = new SparseArrayCompat();
    protected LinearLayout commandBar;
    Notifier notifier;

	/**
	 * The inherited flag first is cleared and the state and listeners are stored; views are bound
	 * later in bindViews.
	 */
	public AbstractCommandScreen(AppView screenState, Notifier notifier, ScreenCommandListener listener, ActivityListener commandHost){
		first = false;
		this.notifier = notifier;
		initialize(screenState, listener, commandHost);
	}


    /**
     * A null button leaves its panel untouched; otherwise the panel is shown and the title is set
     * when the button is a TextView or ImgButton. Styling is skipped on small screens.
     */
    private void bindButton(View button, View label, Command item, int orientation) {

		if(button == null) return;
		
		label.setVisibility(View.VISIBLE);
		
		if(button instanceof TextView){			
			((TextView)button).setText(item.title);
		}
		else if(button instanceof ImgButton){
			((ImgButton)button).setText(item.title);
		}
		
		if (ServerConfig.getInstance().isSmallScreen(getContext())) return;
		
		styleButton(button, item, orientation);
	}

	private void styleButton(View button, Command item, int orientation) {
		// Buttons keep the style given by the layout.
	}
	/**
	 * Returning null means there is no third slot: bindViews attaches no listener and
	 * findThirdLabel also returns null, so hideView skips it. Subclasses override this to add the
	 * slot.
	 */
	protected View findThirdButton(View sender) {	
		return null;
	}


	

	protected View findFourthButton(View sender) {		
		return null;
	}

	private void notifyRequestsPending(){
		commandHost.onRequestsPending();
	}

	private void notifyRequestsFinished(){		
		commandHost.onRequestsFinished();
	}

	protected abstract View findPrimaryButton(View sender);

	private void hideView(View panel) {
		if(panel != null){
			panel.setVisibility(View.GONE);
		}		
	}

	/**
	 * Button slot n shows element n of this vector. Example: commands [A, B] with a phone on the
	 * first list item give [239, A, B], so the first button becomes the call and A moves to the
	 * second.
	 */
	@Override
	public Vector getItems(){
		
		Vector result = screenState.getCommands(getContext());
		
		// When the first list item has a phone number, a call command comes first
		if(screenState.isListMode() &&
                screenState.getListItems() != null &&
                (screenState.getListItems().size() > 0) &&
                (screenState.getListItems().elementAt(0) != null) &&
                (!StringUtils.isEmpty(((ListItem)screenState.getListItems().elementAt(0)).getPhone()))){
			result.insertElementAt(new Command(239, 0, StringResources.getString(
                    getContext(), (short) 314), 0), 0);
		}
		
		return result;
	}
	
	
	/**
	 * A null result from the host means the answer comes later, so listItemId is queued once under
	 * commandId. handleEvent then sets the result on the matching ActionItem.
	 */
	@Override
	public CommandResult resolveOrQueue(int commandId, String listItemId, int itemResources) {

		CommandResult result = commandHost.executeCommand((short)commandId, listItemId, itemResources, true);
				
		if(result == null){
			Vector pending = (Vector) pendingValues.get(commandId, null);
			
			if(pending == null){
				pending = new Vector();
				pendingValues.put(commandId, pending);
			}
			if(pending.indexOf(listItemId) == -1){
				pending.add(listItemId);
			}
						
		}		
		return result;
	}
	
	public void onItemsChanged(Vector items){
		

	}
	
	/**
	 * Each result becomes a command in the first group (first true) or the second; the key is
	 * parsed as an int, so a key that is not numeric throws NumberFormatException.
	 */
	void applyChoices(ChoiceGroup msg, boolean first){
		if(screenState == null)
			return;
		if(msg != null && msg.results != null && msg.results.size() > 0){
			for(Iterator it = msg.results.iterator(); it.hasNext();){
				CommandResult c = (CommandResult) it.next();
				screenState.addCommand(first, Integer.parseInt(c.key), c.text, c.param);						
			}
		}
	}
	
	/**
	 * Example: id 5 accepted at t=0 is ignored at t=3000 but accepted at t=6000, because the 5000
	 * ms window counts from the last accepted click. Special codes are never filtered.
	 */
	@Override
	public void selectItem(Command item){
						
		// The same command repeated within 5 seconds is ignored
		if(item.id == lastCommandId && lastCommandTime > 0 && (System.currentTimeMillis() - lastCommandTime < 5 * 1000)
                && (! CommandCodes.isSpecialCode(item.id))){
			return;
		}
		
		lastCommandId = item.id;
		lastCommandTime = System.currentTimeMillis();
		
		// List commands act on the selected rows, or on the first row when nothing is selected,
		// which needs a non-empty list. Other commands go to handleCommand.
		if(screenState.isListMode() && CommandCodes.isListCode(item.id)){
			if(screenState.hasSelection()){
				dispatchSelection(screenState.getSelectedIds(), item.id, screenState.getScreenType());
			}
			else{
				dispatchSelection(new String[]{((ListItem)screenState.getListItems().get(0)).getId()}, item.id, screenState.getScreenType());
			}
		}
		else{		
			handleCommand(item.id, screenState.getScreenType());
		}		
	}
	

	public void initialize(AppView screenState, ScreenCommandListener listener, ActivityListener commandHost){
		this.screenState = screenState;
		this.listener = listener;
        this.commandHost = commandHost;
	}
	
	/**
	 * A SimpleListItem only toggles expanded and asks for a new layout. Any other item gets its
	 * command list, and errors are reported instead of thrown.
	 */
	protected void showChoices(ListItem item){
		try{
		if(item instanceof SimpleListItem){
			SimpleListItem lst = (SimpleListItem)item;
			lst.expanded = ! lst.expanded;
			onLayoutChanged();
		}
		else{
			choices = screenState.getItemCommands(getContext(), item);			
			
			if(choices != null && choices.size() > 0){
				boolean editMode = false;
				
				// The phone entry uses id 255, which CommandChoiceListener treats as a call. It
				// also forces the dialog even when there is one other command.
				if(! StringUtils.isEmpty(item.getPhone())){
					choices.insertElementAt(new Command(255, 0,
                            StringResources.getString(getContext(), (short) 314), 0), 0);
					editMode = true;
				}
				
				// Example: choices [X] with no phone dispatches X at once; with a phone the list
				// becomes [255, X] and the dialog is shown.
				if(choices.size() == 1 && ! editMode){
					dispatchSelection(new String[]{item.getId()}, ((Command)choices.elementAt(0)).id, screenState.getScreenType());
				}
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					String[] values = new String[choices.size()];
					List listItems = new Vector();
					for(int i = 0; i < choices .size(); i++){
						values[i] = ((Command)choices.elementAt(i)).title;
						listItems.add(values[i]);
					}
					
					final TextListAdapter adapter = new TextListAdapter(getContext(), listItems);
					builder.setTitle(item.getTitle());					
					
					// -1 preselects nothing; the listener maps the tapped position back into
					// choices.
					builder.setSingleChoiceItems(adapter, -1, new CommandChoiceListener(this, item));
					builder.setCancelable(true);		
					
					builder.setNegativeButton(getText(R.string.command_cancel),  new CancelClickListener(this));
					AlertDialog dialog = builder.create();
					dialog.show();
                    DialogUtils.applyStyle(getContext(), dialog, true, true);
				}
			}
		}
		}
		catch(Exception ex){
			ErrorReporter2.reportError("Ошибка при выборе элемента таблицы", ex);
		}
	}
	
	
	@Override
	public boolean handleEvent(Message2 item){
		// Once the fragment is destroyed or detached, replies are dropped and super is not called.
		if(isDestroyed() || getContext() == null)
			return false;
		switch(item.type){
		case 19:{
		
			ChoiceGroup msg = (ChoiceGroup)item.body;
			// Taken before the ids are cleared, so the refresh below runs only for replies that
			// completed an awaited command group.
			boolean refreshView = pendingFirstId != 0 || pendingSecondId != 0;
			
			if(msg != null){				
				if(pendingFirstId != 0 && msg.id == pendingFirstId){
					pendingFirstId = 0;
					applyChoices(msg, true);									
				}
				
				if(pendingSecondId != 0 && msg.id == pendingSecondId){
					pendingSecondId = 0;
					applyChoices(msg, false);					
				}
				
			}
			
			// Refreshes only once both groups have arrived. Example: with both ids set, the first
			// reply clears one id and does nothing here; the second reply triggers the refresh.
			if(pendingFirstId == 0 && pendingSecondId == 0 && refreshView){
				refreshAll();
                requestLayout();
			}
			
			boolean viewChanged = false;
			
			// A reply to a markPending request replaces its HeaderListItem with one ListItem per
			// result. The new rows are added at the end of items, not where the header was.
			if(pendingIds != null && pendingIds.contains(msg.id)){
				pendingIds.remove(pendingIds.indexOf(msg.id));
				
				for(int i = 0; i <  items.size(); i++){
					
					if(items.elementAt(i) instanceof HeaderListItem && ((HeaderListItem)items.elementAt(i)).getListId() == msg.id){
						items.remove(i);
						
						viewChanged = true;
						
						for(Iterator it = msg.results.iterator(); it.hasNext();){							
							CommandResult cr = (CommandResult) it.next();							
							items.add(new ListItem(cr.key, cr.text));
						}
					}					
				}				
			}			
						
			// Matching needs both the key and the ActionItem's list id. Each matched item takes
			// the result whose key is equal, ignoring case.
			Vector currentPending = (Vector)pendingValues.get(msg.id);			
			
			if(currentPending != null && currentPending.size() > 0 && msg.results != null){ 
			
				for(Iterator it = items.iterator(); it.hasNext();){
					ListItem i = (ListItem) it.next();
					
					if(i instanceof ActionItem){
						ActionItem _i = (ActionItem) i;					
						
						if(currentPending.contains(_i.getKey()) && _i.getListId() ==  msg.id) {
							currentPending.remove(_i.getKey());
							
							if(currentPending == null || currentPending.size() == 0){
								pendingValues.remove(msg.id);
							}
							
							for(Iterator it2 = msg.results.iterator(); it2.hasNext();){
								CommandResult cr = (CommandResult) it2.next();
								
								if(cr.key.equalsIgnoreCase(_i.getKey())){
									_i.pendingRequest = null;
									_i.setResult(cr);
									viewChanged = true;
									break;
								}
							}
						}
					}
				}
			}
			
			if(viewChanged){
				onChoicesUpdated();
			}
			
			// All four stores must be empty before the host hears that requests have finished.
			if(pendingFirstId == 0 && pendingSecondId == 0 && 
                    (pendingIds == null || pendingIds.size() == 0) &&
                    (pendingValues == null || (pendingValues.size() == 0))){
				
				notifyRequestsFinished();
				
				if(refreshView){
					refreshAll();
				}
			}									
			break;
		}
		// A single result is looked up by its listId and key, but the ActionItem is matched by key
		// alone, and only the first such item is updated.
		case 20:{
			boolean viewChanged = false;
			CommandResult msg = (CommandResult)item.body;
			
			Vector currentPending = (Vector)pendingValues.get(msg.listId);			
			
			if(currentPending != null && currentPending.size() > 0 && 
                    currentPending.contains(msg.key)
                    ){
				
				currentPending.remove(msg.key);
				
				if(currentPending == null || currentPending.size() == 0){
					pendingValues.remove(msg.listId);
				}
				
				for(Iterator it = items.iterator(); it.hasNext();){
					ListItem i = (ListItem) it.next();
					
					if(i instanceof ActionItem){
						ActionItem _i = (ActionItem) i;					
						
						if(msg.key.equalsIgnoreCase(_i.getKey())) {
							_i.pendingRequest = null;
							_i.setResult(msg);
						viewChanged = true;
							break;
						}
					}
				}
			}
            if(viewChanged){
                onChoicesUpdated();
            }
			
			if(pendingFirstId == 0 && pendingSecondId == 0 && (pendingIds == null || pendingIds.size() == 0) &&
                    (pendingValues == null || (pendingValues.size() == 0))){
				notifyRequestsFinished();
			}			
	
			break;
		}
		}
		
		// Both cases also pass the message to the base class, whose return value is returned.
		return super.handleEvent(item);
	}
	
	/**
	 * With a first list id, the buttons stay hidden until the reply arrives; the last argument
	 * tells the host whether a parameter is sent. Without one, the flag passed in is returned
	 * unchanged.
	 */
	protected boolean checkPendingStart(boolean first) {
		if(screenState.getFirstListId() != 0){
			pendingFirstId = screenState.getFirstListId();
			hideButtons();
			
			commandHost.requestList(screenState.getFirstListId(), screenState.getFirstListParam(), screenState.getFirstListParam() != 0);
			
			first = true;
		}
		return first;
	}
	
	
	

	@Override
	public void requestLayout(){
		// Layout requests are ignored while the inherited prefs is null.
		if(prefs == null)
			return;
		
		super.requestLayout();
	}

	
	
	
	/**
	 * Commands fill the slots in order and the panels past the last command are hidden. Example:
	 * two commands bind slots one and two and hide panels three and four, and any fifth command is
	 * not shown. An empty list or a missing commandBar hides all four panels.
	 */
	public void updateButtons() {
	
		try{
			if(isDestroyed() || getContext() == null)
        	return;

        Vector commands = getItems();


        if(commands == null  || commands.size() == 0 || commandBar == null){
        	hideButtons();
        	return;
        } 
        
        bindButton(firstButton, firstPanel, (Command) commands.elementAt(0), orientation);
        firstButton.setSelected(true);

        if (commands.size() == 1) {
            hideView(secondPanel);
            hideView(thirdPanel);
            hideView(fourthPanel);
            return;
        }
    	bindButton(secondButton, secondPanel, (Command) commands.elementAt(1), orientation);

        if (commands.size() == 2) {
            hideView(thirdPanel);
            hideView(fourthPanel);
            return;
        }
        bindButton(thirdButton, thirdPanel, (Command) commands.elementAt(2), orientation);

        if (commands.size() == 3) {
            hideView(fourthPanel);
            return;
        }
        bindButton(fourthButton, fourthPanel, (Command) commands.elementAt(3), orientation);
		}
		catch(Exception ex){
			ErrorReporter2.reportError("Ошибка при инициализаци команд", ex);
		}
	}
	
	protected void hideButtons() {
		hideView(firstPanel);
		hideView(secondPanel);
		hideView(thirdPanel);
		hideView(fourthPanel);
	}

	protected abstract View findSecondaryButton(View sender);

	protected void onChoicesUpdated(){
		
	}
	
	protected void onLayoutChanged(){
		
	}
	
	/**
	 * Refreshes the local buttons and the host's command display together.
	 */
	protected void refreshAll() {
		updateButtons();
		commandHost.refreshCommands();
	}

	/**
	 * Panels are found before buttons, and the default command is added before any list request,
	 * so it is in the command list when the buttons are first filled.
	 */
	protected void bindViews(View view) {
		
		firstPanel = findFirstLabel(view);
		secondPanel = findSecondLabel(view);
		thirdPanel = findThirdLabel(view);
		fourthPanel = findFourthLabel(view);		
		
		firstButton = findPrimaryButton(view);
				
		if(firstButton != null){
			firstButton.setOnClickListener(new FirstItemClickListener(this));			
		}
		
		secondButton = findSecondaryButton(view);
		
		if(secondButton != null){
			secondButton.setOnClickListener(new SecondItemClickListener(this));			
		}
		
		thirdButton = findThirdButton(view);
		if(thirdButton != null){
			thirdButton.setOnClickListener(new ThirdItemClickListener(this));			
		}
		
		fourthButton = findFourthButton(view);
		
		if(fourthButton != null){
			fourthButton.setOnClickListener(new FourthItemClickListener(this));			
		}
		
		orientation = getResources().getConfiguration().orientation;
		headerView = new ResourceIconMapper(getContext());

        if(screenState.getDefaultCommand() != 0){
        	String cmd;

            // A title from the command titles map wins; a blank one is replaced by the i_am_here
            // string only on screen type 14. Otherwise an AddressEditor's commandTitle is used, or
            // else the string resource for the command.
            if(screenState.getCommandTitles() != null && screenState.getCommandTitles().containsKey(
                    CommandNames.getTitleId(screenState.getDefaultCommand()))){
                cmd = (String) screenState.getCommandTitles().get(CommandNames.getTitleId(screenState.getDefaultCommand()));

                if(StringUtils.isEmpty(cmd) || StringUtils.isEmpty(cmd.trim())){
                	if(screenState.getScreenType() == 14){
                		cmd = getString(R.string.i_am_here);
                	}
                }
            }
            else {
            	if(screenState instanceof AddressEditor &&
                        !StringUtils.isEmpty(((AddressEditor)screenState).commandTitle)){

            		cmd = ((AddressEditor)screenState).commandTitle;
            	}
            	else
                cmd = StringResources.getString(getContext(), CommandNames.getTitleId(screenState.getDefaultCommand()));
            }
            screenState.addCommand(false, screenState.getDefaultCommand(), cmd, 0);
        }

        // Here first means some list request is outstanding, not which group was requested.
        boolean first = checkPendingStart(false);

    	if(screenState.getSecondListId() != 0){
			pendingSecondId = screenState.getSecondListId();
			hideButtons();
			commandHost.requestList(screenState.getSecondListId(), screenState.getSecondListParam(), screenState.getSecondListParam() != 0);
			first = true;
    	}
    			
        // Buttons are filled now only when no list is awaited; otherwise the type 19 reply
        // refreshes them.
        if(first){    
        	notifyRequestsPending();
        }
        else{
        	updateButtons();
        }

	}

	/**
	 * index is the button position in getItems. Id 239 sends the first list item's phone to
	 * notifier instead of selecting. Errors, including an index past the end, are reported.
	 */
	protected void onCommandSelected(int index){
		try{
		Command item = (Command) getItems().elementAt(index);
		
		if(item.id == 239){
			notifier.onError((((ListItem)screenState.getListItems().get(0)).getPhone()));			
		}
		else{
			selectItem(item);
		}
		}
		catch(Exception ex){
			ErrorReporter2.reportError("Ошибка при выполнении команды", ex);
		}
	}

    /**
     * By default a label is its own button, so hiding a panel hides the button unless a subclass
     * returns a separate container.
     */
    protected View findFirstLabel(View view) {
		return findPrimaryButton(view);
	}

	protected View findSecondLabel(View view) {
		
		return findSecondaryButton(view);
	}

	protected View findThirdLabel(View view) {
		return findThirdButton(view);
	}

	protected View findFourthLabel(View view) {
		return findFourthButton(view);
	}


	/**
	 * The list id is recorded once, however often this is called, but the list is requested on
	 * every call.
	 */
	@Override
	public void markPending(int commandId, int position) {
		Integer item = Integer.valueOf(commandId);
		
		if(! pendingIds.contains(item)){
			pendingIds.add(item);
		}
		
		commandHost.requestList((short)commandId, position, true);
	}
}
