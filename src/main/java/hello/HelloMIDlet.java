/*
 * Runs a MIDP chat client that finds nearby devices over Bluetooth, swaps profiles with them and
 * shows chat lines with emoticon images. startApp reads the last record of the "JAIRS" record
 * store into DescriptionString, or shows a license screen when no usable profile is stored, then
 * starts the scanner, the message workers, the Bluetooth server and three timers. finalscreen
 * builds every screen from DescriptionString on its first call, and definels later relabels those
 * screens and recreates their commands. commandAction is the one listener for all screens: it
 * switches screens, saves each profile form as a new record and hands chat text to sendMessage.
 * sendMessage and sendtorightone queue outgoing messages, addthosethings renders chat lines into
 * the chat form, and split parses every separator-delimited string the other methods share.
 */
package hello;

import java.io.IOException;
import java.util.Timer;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Every screen registers this object as its listener, so commandAction receives every soft-key
 * press and tells screens apart by display.getCurrent() or by the Displayable argument it is
 * given.
 */
public class HelloMIDlet extends MIDlet implements Runnable,CommandListener {
	
	private String licenseText="If you install Funkschleuder you accept the download terms of the website http://www.radiochat.example/?q=node/12. ";
	
	public String btname="";
	
	/**
	 * finalscreen and definels fill this list in the order Chat, Around me, My Data, Search, and
	 * commandAction picks the action by that position, so the order must not change.
	 */
	public List main_list = new List("Funkschleuder 5.4.80", Choice.IMPLICIT);
	
	public List profile_list = new List("My Data", Choice.IMPLICIT);
	
	public List profile_nearby = new List("Around me", Choice.IMPLICIT);
	
	/**
	 * Holds emoticon strings; choosing one appends the same text to tf2, and addthosethings turns
	 * that text back into an image when the line is shown.
	 */
	public List smileys_ok = new List("Smileys", Choice.IMPLICIT);
	
	/**
	 * Its first entry, "No contacts near you", equals strings[51]; sendMessage treats that
	 * selection as a message to everyone, and any other selection is matched against DeviceEntry
	 * names.
	 */
	public ChoiceGroup comboBox;
	
	/**
	 * tf2 is the chat input and msg the SMS input; finalscreen creates both with a 140-character
	 * limit.
	 */
	public TextField tf2,msg;
	
	BluetoothScanner scanner;
	
	private Gauge ageGauge,heightGauge;
	private ChoiceGroup hairChoice, figureChoice, genderChoice,personalityChoice,particularChoice, languageChoice,languageSelect,optionsChoice,autoSearchChoice,informChoice;
	private TextField phoneField,offerField,searchField,keywordsField,searchKeywordsField;
	private BluetoothServer server;
	public String phonenumber;
	/**
	 * Sent as the third "\b6" section of every message that sendtorightone queues, after the text
	 * and the full profile.
	 */
	public String contactstring=" ";

	public boolean runningfs = true;
	
	public String friendlyName="";
	public Timer serviceSearchTimer = null;
	public ServiceSearchTask serviceSearchTask=null;
	/**
	 * Period in milliseconds of the RefreshTask timer, which startApp schedules with no initial
	 * delay.
	 */
	public int refreshInterval = 3000;
	public Timer refreshTimer = null;
	public RefreshTask refreshTask=null;
	public ListRefresher listRefresher;
	/**
	 * Fires ScanTask at a period taken from the auto-search choice; commandAction cancels the task
	 * while the chat screen is open and puts a fresh one on this same timer on the way back.
	 */
	public Timer scanTimer = null;
	public ScanTask scanTask=null;
	/*
	 * The list of commands
	 */
	public Command menu = new Command("Back", Command.SCREEN, 0);
	public Command clear = new Command("Clear", Command.SCREEN, 0);
	public Command smileys = new Command("Smileys", Command.SCREEN, 0);
	public Command sendit = new Command("Send", Command.EXIT, 1);
	public Command save = new Command("Save", Command.EXIT, 1);
	public Command search = new Command("Search", Command.EXIT, 1);
	public Command sms_send = new Command("Send", Command.EXIT, 1);
	public Command accept = new Command("Accept", Command.EXIT, 1);
	public Command decline = new Command("Decline", Command.EXIT, 1);
	public Command ok = new Command("OK", Command.EXIT, 1);
	public Command yes = new Command("Yes", Command.EXIT, 1);
	public Command no = new Command("No", Command.SCREEN, 0);
	private Command exitCommand = new Command("Exit", Command.EXIT, 1);
	public Command chat = new Command("Chat", Command.SCREEN, 0);
	public Command block = new Command("Switch 'Block'", Command.SCREEN, 0);
	public Command report = new Command("Report Abuse", Command.SCREEN, 0);
	public Command about = new Command("About", Command.SCREEN, 0);
	public Command help = new Command("Help", Command.SCREEN, 0);
	/*
	 * Interval of the ServiceSearchTask
	 */
	public int serviceSearchInterval=5000;
	public boolean searching=false;
	public boolean chatting=true;
	public boolean firsttimeaftersearching=false;
	/*
	 * The DescriptionString holds all entered profile information
	 */
	public String DescriptionString="((00\b1000\b10\b10\b10\b10\b10\b1\b2\b3\b2\b2\b4\b40\b40\b41\b41\b41\b41\b41\b41\b4"+"0))";
	/*
	 * Text, which is read from the local storage
	 */
	public String text="";
	/*
	 * Some counters...
	 */
	public int count=0;
	public boolean newer;
	int counter;
	/*
	 * The vectors, where discovered devices and queued messages are
	 */
	public Vector relayedEntries=new Vector();
	/**
	 * Queue of PendingMessage objects; send() only appends to it.
	 */
	public Vector msgs = new Vector();
	public Vector sent = new Vector();
	/*
	 * Some status variables
	 */
	public boolean actualizing=false;
	public boolean somethingtotell=false;
	
	public MessageQueueWorker queueWorker;
	
	public Display display;
	// forms of the user interface
	public Form frm_test_me =new Form("About me");
	public Form frm_test_change = new Form("Exchange");
	public Form frm_test_free= new Form("Free Search");
	public Form frm_test_options= new Form("Options");
	public Form sms=new Form("SMS");
	public Form f1 =new Form("Chat");
	public Form problem=new Form("Problem");
	public Form languages=new Form("Language");
	public Timer Refresh=null;
	public int interval=3000;
	// ticker shown on the screens
	public Ticker ticker = new Ticker("...");
	public Vector markets=new Vector();
	// helpers for sending and reading messages via bluetooth
	public MessageSender sender=new MessageSender(this);
	public MessageReceiver receiver=new MessageReceiver(this);
	// counter of inserted items and the recent messages of the chat screen
	public int labels=0;
	/**
	 * The last five displayed message texts, oldest first; addthosethings skips a new line whose
	 * text equals one of them.
	 */
	public Vector labelmsgs=new Vector();
	public boolean splash=true;

	/**
	 * UI texts looked up by fixed index everywhere in the class; startApp and definels fill
	 * indices 0 to 78, so an index must keep its meaning in both places.
	 */
	String[] strings=new String[79];
	private StringItem problemText = new StringItem("","You are not allowed to change your bluetooth name while Funkschleuder is running. Your bluetooth name shouldn't be !donotshow? . Please start Funkschleuder once again.");

  /**
   * "The" entry point, main method of the app
   */
  public void startApp() {
	  //Initialize the UI strings
	  strings[0] = "Attention!";
	  // Index 0 is used as the title of most alerts; definels rewrites the same indices when it
	  // runs for language 0.
	  strings[1] = "The auto search is deactivated while chatting.";
	  strings[2] = "";
	  strings[3] = "This number is not  valid";
	  strings[4] = "Information";
	  strings[5] = "Changes saved";
	  strings[6] = " is ";
	  strings[7] = " years old, ";
	  strings[8] = " cm, ";
	  strings[9] = "trained";
	  strings[10] = "slim";		//slim
	  strings[11] = "usual";		//normal figure
	  strings[12] = "overweight";
	  strings[13] = "a bit overweight";	//a bit overweight
	  strings[14] = " and has ";
	  strings[15] = "blond ";
	  strings[16] = "black ";
	  strings[17] = "brown ";
	  strings[18] = "grey ";			//grey 
	  strings[19] = "green ";			//green 
	  strings[20] = "red ";			//red 
	  strings[21] = "pink ";			//pink 
	  strings[22] = "hair. ";
	  strings[23] = "He is ";
	  strings[24] = "optimist and  particularly ";
	  strings[25] = "pessimist and  particularly ";
	  strings[26] = "realist and  particularly ";
	  strings[27] = "She is ";
	  strings[28] = "optimist and  particularly ";
	  strings[29] = "pessimist and  particularly ";
	  strings[30] = "realist and  particularly ";
	  strings[31] = "funny";
	  strings[32] = "straight";
	  strings[33] = "intelligent";
	  strings[34] = "";
	  strings[35] = "curious";
	  strings[36] = "impulsive";
	  strings[37] = "social";
	  strings[38] = "sensitive";
	  strings[39] = ".";
	  strings[40] = " wants to exchange ";
	  strings[41] = " for ";
	  strings[42] = ".";
	  strings[43] = " His keywords are ";
	  strings[44] = ".";
	  strings[45] = " phone number: ";
	  strings[46] = "New contact";
	  strings[47] = "Person with keyword '";
	  strings[48] = "' is found";
	  strings[49] = "'";
	  strings[50] = "' was found";
	  strings[51] = "No contacts near you";
	  strings[52] = "You cannot send a message without content.";
	  strings[53] = "The message '";
	  strings[54] = "' was not sent.";
	  strings[55] = "Other users need Funkschleuder, too";
	  strings[56] = "Device search finished";
	  strings[57] = "New contact";
	  strings[58] = "Device search started";
	  strings[59] = "Information";
	  strings[60] = "Search started";
	  strings[61] = "Search could not be started";
	  strings[62] = "Already started";
	  strings[63] = "Connection Code at Authorization: 0000";
	  strings[64] = "What can we do better? Have you any ideas for a better functionality?...";
	  strings[65] = "Not blocked anymore";
	  strings[66] = "Blocked - You don't get any messages of him/her";
	  strings[67] = "Report Abuse";
	  strings[68] = "*** - user blocked";
	  strings[69] = "Me to ";
	  strings[70] = "Message";
	  strings[71] = "I blocked you - I don't get your messages anymore";
	  strings[72] = "I don't block you anymore - I get your messages";
	  strings[73] = "Funkschleuder v5.4.83 - Bluetooth Chat and Local Network";
	  strings[74] = "Chat with people near you, see who is around you, enter your data or start a search for other users.";		//help for the main menu
	  strings[75] = "Choose a person, type your message and press “Send”. Pick “No contacts near you” to send it to everybody you can reach.";
	  strings[77] = "Change things you want to change and press “Save” if you want to save your changes. If you click “Back” no changes will be saved.";
	  strings[76] = "Select a person to read his or her profile. “Search” looks for new people near you, “Chat” opens the chat.";
	  strings[78] = "No Funkschleuderers near you";
	  /*
	   * Try to read from RMS
	   */
	  try {
		  /*
		   * Open or create record store named JAIRS
		   */
		  RecordStore rs = RecordStore.openRecordStore("JAIRS",true);  
		  /*
		   * Read from local storage, the last record wins
		   */
		  byte[] buf = new byte[1];  
		  // Reads record IDs 1 to getNumRecords in turn and grows buf whenever a record is larger,
		  // so afterwards buf and bytesRead describe the last record read; with no records
		  // bytesRead stays 0 and text becomes empty.
		  int bytesRead=0;
		  for(int i = 1; i <= rs.getNumRecords(); i++) {
			  if( rs.getRecordSize(i)>buf.length) {
				  buf = new byte[rs.getRecordSize(i)];
			  }
			  bytesRead = rs.getRecord(i,buf,0);
		  }
		  // Only bytesRead bytes are taken because buf may still be longer from an earlier, bigger
		  // record: records of 30 and then 20 bytes leave a 30-byte buf, and 20 bytes are used.
		  text = new String(buf, 0, bytesRead);
		  //Close record store
		  rs.closeRecordStore();
		  /*
		   * If there is no text...
		   */
		  if (text.compareTo("")==0){
			  //new user?
			 
			  //Show license screen
			  Form startForm=new Form("Funkschleuder - License");
			  // An empty store means no profile was ever saved, so a license form with Accept and
			  // Decline is handed to SplashCanvas as the next screen; commandAction handles both
			  // commands.
			  startForm.append(new StringItem(licenseText,""));
			  startForm.setCommandListener(this);
			  startForm.addCommand(accept);
			  startForm.addCommand(decline);
			  SplashCanvas tempDisplay = new SplashCanvas(Display.getDisplay(this), startForm, this);
		  } else if (split(text,"\b2").length==1) {
			  //Show license screen
			  Form startForm=new Form("Funkschleuder - License");
			  // Reached when the stored text has no "\b2" separator, so it cannot hold the four
			  // profile parts; the same license form is shown instead of loading it.
			  startForm.append(new StringItem(licenseText,""));
			  startForm.setCommandListener(this);
			  startForm.addCommand(accept);
			  startForm.addCommand(decline);
			  SplashCanvas tempDisplay = new SplashCanvas(Display.getDisplay(this), startForm, this);
		  } else if (split(text,"\b2").length==24) {
				  //Show license screen
				  Form startForm=new Form("Funkschleuder - License");
				  // A record that splits into 24 pieces on "\b2" is also not loaded as a profile
				  // and leads to the license form; any other count becomes DescriptionString
				  // below.
				  startForm.append(new StringItem(licenseText,""));
				  startForm.setCommandListener(this);
				  startForm.addCommand(accept);
				  startForm.addCommand(decline);
				  SplashCanvas tempDisplay = new SplashCanvas(Display.getDisplay(this), startForm, this);
			  } else { //Normal startup
			/*
			 * DescriptionString gets the data, which was read from the local storage
			 */
			DescriptionString=text;
		  
		  /*
		   * Create Splash Canvas
		   */
		  SplashCanvas sp =new SplashCanvas(Display.getDisplay(this),main_list,this);
		  }
		  // LocalDevice.getLocalDevice throws BluetoothStateException when Bluetooth can't be
		  // used, which jumps straight to the catch below before any worker or timer is started.
		  btname=LocalDevice.getLocalDevice().getFriendlyName();
		  
		  // The scanner, queue worker, list refresher, sender, receiver and server are started by
		  // calling run() directly, not through a new Thread, so each call runs on the thread that
		  // runs startApp.
		  scanner = new BluetoothScanner(this);
		  scanner.run(); 
		  queueWorker=new MessageQueueWorker(this);
		  queueWorker.run();
		  
		  serviceSearchTask=new ServiceSearchTask(this);
				serviceSearchTimer = new Timer();
				// Starts the service search at once and repeats it every serviceSearchInterval
				// milliseconds; the refresh timer below works the same way with refreshInterval.
				serviceSearchTimer.schedule(serviceSearchTask, 0, serviceSearchInterval);

				refreshTask=new RefreshTask(this);
				refreshTimer = new Timer();
				refreshTimer.schedule(refreshTask, 0, refreshInterval);
				
				scanTask=new ScanTask(this); 
				scanTimer = new Timer();
				// The period is the stored auto-search index plus one, times one minute, shifted
				// left by two (times four): index 1 gives 2 × 60000 = 120000, then 480000 ms, the
				// 8 minutes shown in the options. A non-numeric index field throws
				// NumberFormatException here, which no catch below handles.
				scanTimer.schedule(scanTask, 0, (((Integer.parseInt(this.split(this.split(DescriptionString, "\b2")[3],"\b4")[2])+1)*1000*60)<<2));

				listRefresher=new ListRefresher(this);
				listRefresher.run();
			/*
			 * Run message sending and receiving
			 */
			sender.run();
			// sender and receiver were created with the field initialisers and only get started
			// here, on the normal path.
			receiver.run();
			
			/*
			 * Run BT service
			 */
			server = new BluetoothServer(this);
			// server is needed by every exit path (Exit, No and Decline all call server.stop),
			// which is why the catch below also creates and runs one.
			server.run();
	  } catch (final BluetoothStateException bse) {
		// When the exception comes from getLocalDevice, none of the timers, the queue worker or
		// the sender and receiver have been started, but scanner and server still exist for the
		// screens that use them.
		bse.printStackTrace();
		//no Bluetooth: set up the screens all the same; the server shows "Bluetooth Error" and lets Exit stop it
		scanner = new BluetoothScanner(this);
		server = new BluetoothServer(this);
		server.run();
		  
	} catch (RecordStoreException e) {
		// If opening or reading the store fails, neither the license nor the splash screen is set
		// up and no worker or timer starts.
		e.printStackTrace();
	}

	// run() has an empty body, so this call has no effect.
	run();
  }

  /**
   * Pausing keeps every timer and worker as it is.
   */
  public void pauseApp() { }

  /**
   * Resources are released in commandAction instead: Exit, No and Decline call server.stop before
   * this and notifyDestroyed.
   */
  public void destroyApp(boolean unconditional) { }

  public boolean sendSms(String num, String msg) {
	  boolean ret =true;
	  //try to send
	  try {
		  //create connector
  	    MessageConnection smsconn = 
  	      (MessageConnection)Connector.open("sms://" + num);  
  	    //create new message
  	    TextMessage txtmessage = 
  	      (TextMessage) smsconn.newMessage(MessageConnection.TEXT_MESSAGE);  
  	    //set payload text 
  	    txtmessage.setPayloadText(msg);
  	    //send message
  	    smsconn.send(txtmessage);
  	    //close connector
  	    smsconn.close();
  	  }  
  	  //if problem 
  	  catch (SecurityException e) {
  		  ret=false;
  		 
  	  }
  	  catch (Exception e) {
  		  ret=false;
  		  
  	  }
  	  // The main list is shown whether sending succeeded or failed, so callers don't switch
  	  // screens themselves.
  	  display.setCurrent(main_list);
  	  return ret;
  }

  /**
   * Handles every command from every screen. SELECT_COMMAND from a list is dispatched by which
   * list is current; every other command is compared by identity with the Command fields, so
   * definels must keep those fields pointing at the objects actually attached to screens. The
   * tests are separate ifs, so one command passes through all of them and only the matching blocks
   * act.
   */
  public void commandAction(Command c, Displayable d) {
	  //if select
	  if (c == List.SELECT_COMMAND) {
	    //if main_list is current screen
		  if (display.getCurrent()==main_list){
		  //remember selected item
		  int index = main_list.getSelectedIndex();
		  //if "My Data"
		  if (index==2) { 
			  //show my_data list
			  display.setCurrent(profile_list);
		  }
		  //if "Around me"
		  if(index== 1){
			  //show search list
			  display.setCurrent(profile_nearby);
			 
			  
		  }
		  //if "Search"
		  if (index==3) {
			  // Picking Search starts a device scan at once, the same as the Search command on the
			  // nearby list.
			  scanner.startScan();
		  }
		  //if "Chat"
		  if(index== 0){
			  //show chat
			  display.setCurrent(f1);
			 // The hint alert comes first with the chat form as the next screen; cancelling the
			 // scan task stops the auto search while chatting, and Back from the chat schedules a
			 // new one.
			 Alert a=null;
			a = new Alert(strings[0],strings[1],null,AlertType.INFO);
			//display for ever
			a.setTimeout(Alert.FOREVER);
			//display
			display.setCurrent(a, f1);
			scanTask.cancel();

		  }
		  
		  
		  
	  }//if...
	  
	  		else if (display.getCurrent()==profile_list) { 
	  		
			  //remember selected item
			  int index = profile_list.getSelectedIndex();
			  //if "About me"
			  if (index == 0) { 
				  //show form frm_test_me
				  display.setCurrent(frm_test_me);
			  }
			  //if "Exchange"
			  if(index== 1){
				  //show form frm_test_change
				  display.setCurrent(frm_test_change);
			  }
			  //if "Free Search"
			  if(index== 2){
				  //show form frm_test_free
				  display.setCurrent(frm_test_free);
			  }
			  //if "Options"
			  if(index== 3){
				  //show form frm_test_options
				  display.setCurrent(frm_test_options);
			  }

			  
			  
		  }//else mylist...
	  		
	  		else if (display.getCurrent()==smileys_ok) { 
		  		
	  			//if smileys_ok is current screen
	  			String smiliestring=smileys_ok.getString(smileys_ok.getSelectedIndex());
	  			// Each known emoticon is appended to the chat text as plain characters; the empty
	  			// entry adds nothing. The chat form is shown again afterwards.
	  			if (smiliestring.compareTo(":-)")==0){
	  				tf2.setString(tf2.getString()+":-)");
	  			}
	  			if (smiliestring.compareTo(":-(")==0){
	  				tf2.setString(tf2.getString()+":-(");
	  			}
	  			if (smiliestring.compareTo(";-)")==0){
	  				tf2.setString(tf2.getString()+";-)");
	  			}
	  			if (smiliestring.compareTo(":-0")==0){
	  				tf2.setString(tf2.getString()+":-0");
	  			}
	  			if (smiliestring.compareTo(":-*")==0){
	  				tf2.setString(tf2.getString()+":-*");
	  			}
	  			if (smiliestring.compareTo(":-D")==0){
	  				tf2.setString(tf2.getString()+":-D");
	  			}
	  			if (smiliestring.compareTo(":-[")==0){
	  				tf2.setString(tf2.getString()+":-[");
	  			}
	  			if (smiliestring.compareTo("B-)")==0){
	  				tf2.setString(tf2.getString()+"B-)");
	  			}
	  			if (smiliestring.compareTo("")==0){
	  				tf2.setString(tf2.getString()+"");
	  			}
	  			
	  			
	  			
	  			// Returns to the chat form whichever entry was picked, so the user continues
	  			// typing there.
	  			display.setCurrent(f1);
	  			  
	  			  
	  			  
	  		}
	  //if profile_list_nearby is current
		  else if (display.getCurrent()==profile_nearby) { 
	
			  
			  //remember selected item
			  String selstring=profile_nearby.getString(profile_nearby.getSelectedIndex());
			  // A list text that contains '-' loses its first five characters before matching, so
			  // only the rest is compared with the names below; a text without '-' is compared
			  // whole.
			  if (this.split(selstring, "-").length!=1) selstring=selstring.substring(5);
			  // choices...
			  for(int i=0;i<markets.size();i++){
				  // Each markets string equal to the selection is shown as an alert over the
				  // current screen, with an empty title and a money icon.
				  String some=(String)markets.elementAt(i);
					if (some.compareTo(selstring)==0) {
					Alert a=null;
					try {
						a = new Alert(strings[2],some,Image.createImage("/"+"Crystal_Project_money.png"),AlertType.INFO);
					} catch (IOException e) {
						e.printStackTrace();
					}
					//for ever
					a.setTimeout(Alert.FOREVER);
					display.setCurrent(a, display.getCurrent());
					
					}//if..
			  }//for.. 
			  // A matching device is shown only when its data starts with "((", the opening of a
			  // profile string; scanned devices are checked first, then relayed ones, so a name
			  // present in both opens two alerts.
			  for(int i=0;i<scanner.entries.size();i++){
				  DeviceEntry curEntry = (DeviceEntry)scanner.entries.elementAt(i);
				if ((curEntry.name.compareTo(selstring)==0)&&(curEntry.data.startsWith("(("))) {show(curEntry,curEntry.name);
				 
				}//if..
			  
			  }//for.. 
			  for(int i=0;i<relayedEntries.size();i++){
				  DeviceEntry curEntry = (DeviceEntry)relayedEntries.elementAt(i);
				if ((curEntry.name.compareTo(selstring)==0)&&(curEntry.data.startsWith("(("))) {show(curEntry,curEntry.name);
				 
				}//if..
			  
			  }//for..			  
			  
	  		}

		  }
	 
	  // Toggles the blocked flag of every device, scanned or relayed, whose name equals the chat
	  // selection. Each toggle also puts strings[71] or strings[72] into tf2 and calls
	  // sendMessage, which sends that notice to the selected contact and then empties tf2.
	  // addthosethings later skips lines from blocked names.
	  if (c == this.block){
		 
		  
		  String data=comboBox.getString(comboBox.getSelectedIndex());
		  for(int i=0;i<scanner.entries.size();i++){
			  DeviceEntry curEntry = (DeviceEntry)scanner.entries.elementAt(i);
			  if (curEntry.name.compareTo(data)==0){
				  //unblock
				  if (curEntry.blocked) {
					  curEntry.blocked = false;
					  scanner.entries.setElementAt(curEntry, i);
					  Alert a=null;
					  a = new Alert(strings[0],strings[65],null,AlertType.INFO);
					  //for ever
					  a.setTimeout(Alert.FOREVER);
					  //displays
					  display.setCurrent(a, display.getCurrent());
					  tf2.setString(strings[72]);
					  sendMessage();
				  } else
				  //block
				  if (!curEntry.blocked) {
					  curEntry.blocked = true;
					  scanner.entries.setElementAt(curEntry, i);
					  Alert a=null;
					  a = new Alert(strings[0],strings[66],null,AlertType.INFO);
					  //for ever
					  a.setTimeout(Alert.FOREVER);
					  //displays
					  display.setCurrent(a, display.getCurrent());
					  tf2.setString(strings[71]);
					  sendMessage();
				  }
			  }
		  }
		  for(int i=0;i<relayedEntries.size();i++){
			  DeviceEntry curEntry = (DeviceEntry)relayedEntries.elementAt(i);
			  if (curEntry.name.compareTo(data)==0){
				  //unblock
				  if (curEntry.blocked) {
					  curEntry.blocked = false;
					  relayedEntries.setElementAt(curEntry, i);
					  Alert a=null;
					  a = new Alert(strings[0],strings[65],null,AlertType.INFO);
					  //for ever
					  a.setTimeout(Alert.FOREVER);
					  //displays
					  display.setCurrent(a, display.getCurrent());
					  tf2.setString(strings[72]);
					  sendMessage();
				  } else
				  //block
				  if (!curEntry.blocked) {
					  curEntry.blocked = true;
					  relayedEntries.setElementAt(curEntry, i);
					  Alert a=null;
					  a = new Alert(strings[0],strings[66],null,AlertType.INFO);
					  //for ever
					  a.setTimeout(Alert.FOREVER);
					  //displays
					  display.setCurrent(a, display.getCurrent());
					  tf2.setString(strings[71]);
					  sendMessage();
				  }
			  }
		  }
	  }
	  
	  // Back goes to a different screen depending on where it was pressed.
	  if (c == menu) {
		//If chat
		  if (display.getCurrent()==f1){
			  //restart the auto search
			  scanTask.cancel();
			  // A cancelled TimerTask can't be scheduled again (Timer throws
			  // IllegalStateException), so a new ScanTask goes onto the existing scanTimer with
			  // the same interval formula as in startApp.
			  scanTask=new ScanTask(this); 
				
				scanTimer.schedule(scanTask, 0, (((Integer.parseInt(this.split(this.split(DescriptionString, "\b2")[3],"\b4")[2])+1)*1000*60)<<2));
			  
			  display.setCurrent(main_list);
		  } else //if all the sub forms
		if (display.getCurrent()==frm_test_options||display.getCurrent()==frm_test_me||display.getCurrent()==frm_test_free||display.getCurrent()==frm_test_change) {
		//Show profile_list
		display.setCurrent(profile_list);
		} else {
		//Show main_list
		display.setCurrent(main_list);
		}
	}
	  
	  if (c== clear){
		  clear();
	  }

	if (c == report){
		  try {
			// Asks the platform to open a prefilled mail request; only when the platform can't
			// handle it does an alert appear, with an empty text.
			this.platformRequest("mailto:abuse@radiochat.example?subject=Report Abuse&body=Only use English or German if you want to report an abuse!");
		} catch (ConnectionNotFoundException e) {
			//Show report abuse alert
			Alert reporta=null;
		    reporta = new Alert(strings[0],"",null,AlertType.INFO);
		    //for ever
		    reporta.setTimeout(Alert.FOREVER);
		    //display
		    display.setCurrent(reporta, display.getCurrent());
		}

	  }
	
	// Stops the Bluetooth server before ending the MIDlet; No and Decline run the same three
	// steps.
	if (c == exitCommand) {
		server.stop();
		destroyApp(true);
	    notifyDestroyed();
	}
	
	// Accepting stores the default DescriptionString as a new record, so a later start finds a
	// four-part profile and skips the license screen; then the language form is shown.
	if (c == accept) {
		//Agreement
		 try {
			 RecordStore rs = null; 
			  rs = RecordStore.openRecordStore("JAIRS", true); // opens and/or creates the record store
			  
			 // write
			  byte[] rec =DescriptionString.getBytes();      
			  rs.addRecord(rec,0,rec.length);
			  rs.closeRecordStore();
			    //Show language select screen
			    languages.setCommandListener(this);
			    languages.addCommand(ok);
			    // English is the only entry, so the OK handler below always reads index 0 from
			    // this group.
			    languageSelect =new ChoiceGroup("Language",ChoiceGroup.POPUP);
			    languageSelect.append("English",null);
		        languages.append(languageSelect);
		    
		    display.setCurrent(languages);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	   
	}

	
	if (c == search) {
		  scanner.startScan();

 	}
	
	if (c == ok) {
		//Store the selected language
		  try {DescriptionString="((00\b1000\b10\b10\b10\b10\b10\b1\b2\b3\b2\b2\b4\b40\b40\b41\b41\b41\b41\b41\b41\b4"+Integer.toString(languageSelect.getSelectedIndex())+"))";
		  //Write license status to local storage 
		  RecordStore rs = null; //creating RecordStore  
		  rs = RecordStore.openRecordStore("JAIRS", true);  
		  byte[] rec =DescriptionString.getBytes();      
		  rs.addRecord(rec,0,rec.length);
		  rs.closeRecordStore();
		  // definels relabels the form items that finalscreen created, so finalscreen must already
		  // have run when OK is pressed.
		  definels();
		  } catch (RecordStoreException e) {
				e.printStackTrace();
			}
			
		  // Asks for the age limit next: Yes opens the main list and No ends the MIDlet.
		  Form form=new Form("Check age");
	      form.append(new StringItem("Are you older than 13 years?",""));
	      form.setCommandListener(this);
	      form.addCommand(yes);
	      form.addCommand(no);
		  display.setCurrent(form);   
		  
	}
	
	if (c == yes) {
		display.setCurrent(main_list);
	}
	
	if (c == no) {
		server.stop();
		destroyApp(true);
	    notifyDestroyed();
	}
	
	if (c == decline) {
		//No license
		
		server.stop();
		destroyApp(true);
	    notifyDestroyed();
	}
	
	if (c == smileys){
		//Show emoticons screen
		  display.setCurrent(smileys_ok);
	  
	}
	
	// phonenumber is set by show() when a profile shares its phone number; the SMS field is
	// emptied only when sendSms reports success, so a failed text stays for another try.
	if (c == this.sms_send){
		if (sendSms(phonenumber,msg.getString()))
		msg.setString("");
	  
	}
	
	if (c == this.sendit){
		//Send a message
		sendMessage();
	  
	}

	
	if (c == this.chat){
		//Set current screen as chat
		display.setCurrent(f1);
	  
	}
	
	if (c == this.about) {
		//Show about message
		Alert a=null;
	    a = new Alert(strings[0],strings[73],null,AlertType.INFO);
	    //for ever
	    a.setTimeout(Alert.FOREVER);
	    //display
	    display.setCurrent(a, display.getCurrent());
	}
	
	// The help text is chosen by d, the screen the command came from, not by what is current; any
	// screen not tested here gets strings[76].
	if (c == this.help) {
		//find out current screen
		if (d==main_list) {
			//show help
		Alert a=null;
	    a = new Alert(strings[0],strings[74],null,AlertType.INFO);
	    //for ever
	    a.setTimeout(Alert.FOREVER);
	    //display
	    display.setCurrent(a, display.getCurrent());
		}
		else
		if (d==profile_nearby) {
		Alert a=null;
	    a = new Alert(strings[0],strings[77],null,AlertType.INFO);
	    //for ever
	    a.setTimeout(Alert.FOREVER);
	    //display
	    display.setCurrent(a, display.getCurrent());
		}
		else
		if (d==f1) {
			//show chat help
		Alert a=null;
	    a = new Alert(strings[0],strings[75],null,AlertType.INFO);
	    //for ever
	    a.setTimeout(Alert.FOREVER);
	    //display
	    display.setCurrent(a, display.getCurrent());
		}
		else  {
			//show profiles list help
		Alert a=null;
	    a = new Alert(strings[0],strings[76],null,AlertType.INFO);
	    //for ever
	    a.setTimeout(Alert.FOREVER);
	    //display
	    display.setCurrent(a, display.getCurrent());
		}
	}
	
	// Shows "Changes saved", rebuilds the part of DescriptionString that belongs to form d and
	// appends it as a new record, then shows the main list. startApp reads the last record, so the
	// newest save wins; older records are kept, so the store grows by one record per save.
	if (c == save) {
		//Saving changes
		Alert save=null;
	    save = new Alert(strings[4],strings[5],null,AlertType.INFO);
	    //for ever
	    save.setTimeout(Alert.FOREVER);
	    //display
	    display.setCurrent(save, display.getCurrent());
		//find out current screen
		if (d==frm_test_me) {
			
		  //me form save
		  try {
			  // Rebuilds part 0 from the form: age, height and the five choice indices, each
			  // followed by "\b1", then the phone number. Age 25, height 180, figure 1, gender 0,
			  // personality 2, trait 4, hair 0 and phone "123" give
			  // "25\b1180\b11\b10\b12\b14\b10\b1123".
			  String dummy=""; String dummy2="";
			  String newdummy=Integer.toString(ageGauge.getValue());
			  // Pads a one-digit age to two digits, so 7 is stored as "07"; the gauge stops at 99,
			  // so more digits never occur.
			  if (newdummy.length()==1) {dummy2="0"; dummy2+=newdummy; newdummy=dummy2;}
			  newdummy+="\b1";
			   
			  // Heights under 100 are stored as "000" and others as their digits, so 175 becomes
			  // "175"; with the gauge limit of 210 this field always has three digits.
			  if (heightGauge.getValue()<100) {
				  dummy=newdummy; dummy+="000";
			  } else dummy=newdummy+Integer.toString(heightGauge.getValue());
			  dummy+="\b1";
			  dummy+=figureChoice.getSelectedIndex();
			  dummy+="\b1";
			  dummy+=genderChoice.getSelectedIndex();
			  dummy+="\b1";
			  dummy+=personalityChoice.getSelectedIndex();
			  dummy+="\b1";
			  dummy+=particularChoice.getSelectedIndex();
			  dummy+="\b1";
			  dummy+=hairChoice.getSelectedIndex();
			  dummy+="\b1"; 
			  dummy+=phoneField.getString();
			  // Parts 1 to 3 are copied unchanged; "((" is written again because part 0 must begin
			  // with it.
			  String liste[]=this.split(DescriptionString, "\b2");
			  DescriptionString="((";
			  DescriptionString+=dummy;
			  DescriptionString+="\b2";
			  DescriptionString+=liste[1];
			  DescriptionString+="\b2";
			  DescriptionString+=liste[2];
			  DescriptionString+="\b2";
			  DescriptionString+=liste[3];
			  RecordStore rs = null; //open the record store  
			  rs = RecordStore.openRecordStore("JAIRS", true);
			  //write the profile as a new record  
			  byte[] rec =DescriptionString.getBytes();      
			  rs.addRecord(rec,0,rec.length);
			  rs.closeRecordStore();
		  } catch (RecordStoreException e) {
				e.printStackTrace();
			}
		  }
		
		if (d==frm_test_free) {
			//get input
		  String dummy1=keywordsField.getString();
		  String dummy2=searchKeywordsField.getString();
		  //build correct String
		  String [] prewords=this.split(dummy1," ");
		  dummy1="";
			  for(int i=0;i<prewords.length;i++){
				  dummy1+=prewords[i];
			  }
			  dummy1=dummy1.toLowerCase();
			  prewords=this.split(dummy2," ");
			  dummy2="";
				  for(int i=0;i<prewords.length;i++){
					  dummy2+=prewords[i];
				  }
				  dummy2=dummy2.toLowerCase();    
				  //remove spaces in free search form
				  keywordsField.setString(dummy1);
				  searchKeywordsField.setString(dummy2);
		  //save changes
		  try {
			  dummy2="";
			  // Part 3 becomes the new keywords and searched keywords followed by fields 2 to 10
			  // of the old part 3; field 10 still carries the closing "))".
			  dummy2+=""+keywordsField.getString()+"\b4";
			  dummy2+=""+searchKeywordsField.getString();
			  dummy2+=""+"\b4"; 
			  
			  //build string
			  String liste[]=this.split(DescriptionString, "\b2");
			  String liste2[]=this.split(liste[3], "\b4");
			  DescriptionString=liste[0]+"\b2"+liste[1]+"\b2"+liste[2]+"\b2"+dummy2+liste2[2]+"\b4"+liste2[3]+"\b4"+liste2[4]+"\b4"+liste2[5]+"\b4"+liste2[6]+"\b4"+liste2[7]+"\b4"+liste2[8]+"\b4"+liste2[9]+"\b4"+liste2[10];
			  RecordStore rs = null; //open the record store  
			  rs = RecordStore.openRecordStore("JAIRS", true);
			  //write the profile as a new record  
			  byte[] rec =DescriptionString.getBytes();      
			  rs.addRecord(rec,0,rec.length);
			  rs.closeRecordStore();
		  } catch (RecordStoreException e) {
				e.printStackTrace();
			}
		  }
		
		if (d==frm_test_options) {
		  //Options form save
		  //try to save
		  try {
			  String dummy2="";
			  // Choosing inform index 1 forces the auto-search index to 0, which is the 4-minute
			  // interval.
			  if (informChoice.getSelectedIndex()==1) autoSearchChoice.setSelectedIndex(0, true);
			  dummy2+=""+autoSearchChoice.getSelectedIndex()+"\b4";
			  dummy2+=""+informChoice.getSelectedIndex()+"\b4";
			  
			  // Each ticked box is written as "0" and an unticked one as "1". Box 5 is written
			  // before box 4, which matches finalscreen reading field 8 into box 5 and field 9
			  // into box 4.
			  if (optionsChoice.isSelected(0)) dummy2+="0"+"\b4"; else dummy2+="1"+"\b4";
			  if (optionsChoice.isSelected(1)) dummy2+="0"+"\b4"; else dummy2+="1"+"\b4";
			  if (optionsChoice.isSelected(2)) dummy2+="0"+"\b4"; else dummy2+="1"+"\b4";
			  if (optionsChoice.isSelected(3)) dummy2+="0"+"\b4"; else dummy2+="1"+"\b4";
			  if (optionsChoice.isSelected(5)) dummy2+="0"+"\b4"; else dummy2+="1"+"\b4";
			  if (optionsChoice.isSelected(4)) dummy2+="0"+"\b4"; else dummy2+="1"+"\b4";

			  
			  String liste[]=this.split(DescriptionString, "\b2");
			  String liste2[]=this.split(liste[3], "\b4");
			  // Own and searched keywords (fields 0 and 1) are kept, the new settings follow, and
			  // the language index plus "))" closes the string.
			  DescriptionString=liste[0]+"\b2"+liste[1]+"\b2"+liste[2]+"\b2"+liste2[0]+"\b4"+liste2[1]+"\b4"+dummy2+Integer.toString(languageChoice.getSelectedIndex())+"))";
			  RecordStore rs = null; //open the record store  
			  rs = RecordStore.openRecordStore("JAIRS", true);
			  //write the profile as a new record  
			  byte[] rec =DescriptionString.getBytes();      
			  rs.addRecord(rec,0,rec.length);
			  rs.closeRecordStore();
			   // The scan timer is reset so the new interval applies at once: picking 12 minutes
			   // (index 2) gives 3 × 60000 × 4 = 720000 ms, and the first scan runs without delay.
			   scanTask.cancel();
				
				scanTask=new ScanTask(this); 
				scanTimer.schedule(scanTask, 0, (((Integer.parseInt(this.split(this.split(DescriptionString, "\b2")[3],"\b4")[2])+1)*1000*60)<<2));
			  // definels re-reads the saved string, so the options form shows what was actually
			  // stored.
			  definels();
		  } catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
		
		if (d==frm_test_change) {
		  //Change form save
		  try {
			  String dummy2="";
			  // Part 1 becomes the offered item and the wanted item joined by "\b3"; parts 0, 2
			  // and 3 stay as they were.
			  dummy2+=""+offerField.getString()+"\b3";
			  dummy2+=""+searchField.getString();
			 
			  String liste[]=this.split(DescriptionString, "\b2");
			  DescriptionString=liste[0]+"\b2"+dummy2+"\b2"+liste[2]+"\b2"+liste[3];
			  RecordStore rs = null; //open the record store  
			  rs = RecordStore.openRecordStore("JAIRS", true);
			  //write the profile as a new record  
			  byte[] rec =DescriptionString.getBytes();      
			  rs.addRecord(rec,0,rec.length);
			  rs.closeRecordStore();
		  } catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
		//show main list
		
		display.setCurrent(main_list);
	}

  }
  
  /**
   * Empties the chat form and rebuilds it with only the recipient selector and the message field,
   * and resets labels to 0 so new messages are again inserted at the top. deleteAll removes only
   * items; the commands stay attached, and adding one already present has no effect.
   */
  public void clear(){
	  f1.deleteAll();
	  labels=0;
  //completely rebuild
  //set command listeners
  f1.setCommandListener(this);
  //add commands
  f1.addCommand(sendit);
  f1.addCommand(menu);
  f1.addCommand(clear);

  f1.addCommand(smileys);

  f1.append(comboBox);
  f1.append(tf2);
  f1.setTicker(ticker);
	  
  }
  
  /**
   * Builds a readable description from a device's profile string and shows it in an alert titled
   * name. Each section is added only when the other device's flags, and for two sections also this
   * device's flags, allow it. Data too short for any index used makes the method return without
   * showing anything; when a phone number is shared, the SMS form becomes the screen after the
   * alert.
   */
  public void show(DeviceEntry entry, String name){
		  String data="";
		  Displayable next=display.getCurrent();
		  try {
		  // Field 6 of the other device's part 3 is "0" when that device ticked "Hide About me",
		  // and then the whole description block is skipped.
		  if (this.split(this.split(entry.data,"\b2")[3],"\b4")[6].compareTo("0")!=0) {
		  data+=entry.name+strings[6];
		  
		  
		  // Field 0 begins with "((", so substring(2) leaves only the age: "((25" gives "25".
		  data+=this.split(entry.data,"\b1")[0].substring(2)+strings[7];
		  data+=this.split(entry.data,"\b1")[1]+strings[8];
		  if (this.split(entry.data,"\b1")[2].compareTo("0")==0) {
			  data+=strings[9];
		  }//if...
		  
		  if (this.split(entry.data,"\b1")[2].compareTo("1")==0) {
			  data+=strings[10];
		  }//if...
		  
		  // Index 3 maps to strings[13] and 4 to strings[12], so the text follows the choice order
		  // trained, slim, usual, a bit overweight, overweight.
		  if (this.split(entry.data,"\b1")[2].compareTo("2")==0) {
			  data+=strings[11];
		  }//if...
		  
		  if (this.split(entry.data,"\b1")[2].compareTo("4")==0) {
			  data+=strings[12];
		  }//if...
		  
		  if (this.split(entry.data,"\b1")[2].compareTo("3")==0) {
			  data+=strings[13];
		  }//if...
		  
		  data+=strings[14];
		  
		  if (this.split(entry.data,"\b1")[6].compareTo("0")==0) {
			  data+=strings[15];
		  }//if...
		  
		  if (this.split(entry.data,"\b1")[6].compareTo("1")==0) {
			  data+=strings[16];
		  }//if...
		  
		  if (this.split(entry.data,"\b1")[6].compareTo("2")==0) {
			  data+=strings[17];
		  }//if...
		  
		  if (this.split(entry.data,"\b1")[6].compareTo("3")==0) {
			  data+=strings[18];
		  }//if...
		  
		  if (this.split(entry.data,"\b1")[6].compareTo("4")==0) {
			  data+=strings[19];
		  }//if...
		  
		  if (this.split(entry.data,"\b1")[6].compareTo("5")==0) {
			  data+=strings[20];
		  }//if...
		  
		  if (this.split(entry.data,"\b1")[6].compareTo("6")==0) {
			  data+=strings[21];
		  }//if...
		  
		  data+=strings[22];
		  
		  // Gender "0" selects the male texts and any other value the female ones. Personality 1
		  // maps to the realist text and 2 to the pessimist one, following the choice order
		  // optimist, realist, pessimist.
		  if (this.split(entry.data,"\b1")[3].compareTo("0")==0) {				//male
			  data+=strings[23];
			  
			  if (this.split(entry.data,"\b1")[4].compareTo("0")==0) {
				  data+=strings[24];
			  }//if...
			  
			  if (this.split(entry.data,"\b1")[4].compareTo("1")==0) {
				  data+=strings[26];
			  }//if...
			  
			  if (this.split(entry.data,"\b1")[4].compareTo("2")==0) {
				  data+=strings[25];
			  }//if...
			  
		  } else {															//female
			  data+=strings[27];
			  
			  if (this.split(entry.data,"\b1")[4].compareTo("0")==0) {
				  data+=strings[28];
			  }//if...
			  
			  if (this.split(entry.data,"\b1")[4].compareTo("1")==0) {
				  data+=strings[30];
			  }//if...
			  
			  if (this.split(entry.data,"\b1")[4].compareTo("2")==0) {
				  data+=strings[29];
			  }//if...
			  
		  }//else
		  
		  if (this.split(entry.data,"\b1")[5].compareTo("0")==0) {
			  data+=strings[31];
		  }//if...
		  
		  if (this.split(entry.data,"\b1")[5].compareTo("1")==0) {
			  data+=strings[32];
		  }//if...
		  
		  if (this.split(entry.data,"\b1")[5].compareTo("2")==0) {
			  data+=strings[33];
		  }//if...
		  
		  if (this.split(entry.data,"\b1")[5].compareTo("3")==0) {
			  data+=strings[34];
		  }//if...
		 
		  if (this.split(entry.data,"\b1")[5].compareTo("4")==0) {
			  data+=strings[35];
		  }//if...
		  
		  if (this.split(entry.data,"\b1")[5].compareTo("5")==0) {
			  data+=strings[36];
		  }//if...
		  
		  if (this.split(entry.data,"\b1")[5].compareTo("6")==0) {
			  data+=strings[37];
		  }//if...
		  
		  if (this.split(entry.data,"\b1")[5].compareTo("7")==0) {
			  data+=strings[38];
		  }//if...
		  
		  data+=strings[39];
		  
		  }//if...
		  
		  // The exchange line appears only when the other device did not tick "Hide Exchange" (its
		  // field 5 isn't "0") and this device did not tick "Disable Exchange" (own field 7 isn't
		  // "0").
		  if ((this.split(this.split(entry.data,"\b2")[3],"\b4")[5].compareTo("0")!=0)&&(this.split(this.split(DescriptionString,"\b2")[3],"\b4")[7].compareTo("0")!=0)) {
			  data+=entry.name+strings[40]+""+this.split(this.split(entry.data,"\b2")[1],"\b3")[0]+strings[41]+this.split(this.split(entry.data,"\b2")[1],"\b3")[1]+strings[42];
		  }//if...
		  
		  // Keywords appear only when neither side ticked "Disable Free Search", meaning field 9
		  // isn't "0" on both devices.
		  if ((this.split(this.split(entry.data,"\b2")[3],"\b4")[9].compareTo("0")!=0)&&(this.split(this.split(DescriptionString,"\b2")[3],"\b4")[9].compareTo("0")!=0)) {
			  data+=strings[43]+this.split(this.split(entry.data,"\b2")[3],"\b4")[0]+strings[44];
		  }//if..
		  
		  // The phone number is added unless the other device ticked "Hide phone number"; a
		  // non-empty number is kept in phonenumber and routes the user to the SMS form after the
		  // alert.
		  if (this.split(this.split(entry.data,"\b2")[3],"\b4")[4].compareTo("0")!=0) {
			  String number=this.split(this.split(entry.data,"\b2")[0],"\b1")[7];
			  data+=strings[45]+number;
			  if (number.length()>0) {
			  phonenumber=number;
			  next=sms;
			  }
			  
		  }//if..
		  
		  } catch (IndexOutOfBoundsException e) {
			  //incomplete profile data of the other device
			  return;
		  }
	      //Display
			Alert a=null;
			// name is the alert title, which lets notificate show a keyword match as the title
			// instead of the device name.
			try {
			a = new Alert(name,data,Image.createImage("/"+"200px-Gnome-stock_person.svg.png"),AlertType.INFO);
			} catch (IOException e) {
				e.printStackTrace();
			}
			a.setTimeout(Alert.FOREVER);
			// The alert stays until dismissed and then shows next, either the screen that was
			// current or the SMS form.
			display.setCurrent(a, next);
	      
  }
  
/**
 * Needed for Runnable; its body is empty, so startApp's call to it does nothing.
 */
public void run() {
	  
  }
  //Queue a message for sending
  public void send(String del, String msg, String name) {
// Packs recipient address, text and recipient name into one PendingMessage and appends it to msgs;
// nothing is transmitted here.
PendingMessage msgs2=new PendingMessage();
msgs2.address=del;
msgs2.message=msg;
msgs2.name=name;
msgs.addElement(msgs2);


  }
  
  //Queue the message for the device with the given name, and return if it was found
  public boolean sendtorightone(String name, String message, boolean check) {
	  
	  // Looks for a scanned device named name and queues message for its URL. Setting i to 3000
	  // pushes the index past any shorter list, so the loop stops at the first match. Returns true
	  // when a device was found, which sendMessage uses to decide whether to relay; relayed
	  // devices are not searched here.
	  boolean never=false;
	  for(int i=0;i<scanner.entries.size();i++){
		  DeviceEntry curEntry = (DeviceEntry)scanner.entries.elementAt(i);
		 
	    if (name.compareTo(curEntry.name)==0) {
	    	
	    	never=true;
	    	// The text, the whole current profile and contactstring are joined by "\b6", so the
	    	// full profile travels with every message.
	    	String msg=message+"\b6"+DescriptionString+"\b6"+contactstring;
	    	
	    	//Set message to send list
	    	send(curEntry.url,msg,curEntry.name);
	    	//"Exit" for
	    	i=3000;
	    }//if...

	  }//for...
	  
	  return never;
  }
  
/**
 * Vibrates for every call, then looks for keyword matches. When the three profile tests pass, each
 * of this device's own keywords is compared with each keyword the sender searches for, and every
 * equal pair vibrates, flashes the backlight, updates the ticker and shows the sender's profile.
 * Message data too short for an index used here ends the method quietly.
 */
public void notificate(String message,DeviceEntry entry) {
	display.vibrate(2000);
	  
		try {
		// The first two tests compare field 9 of part 3 of each profile with "0))"; the third
		// needs this device's inform index to be "1", the "person with keyword" choice.
		if ((this.split(this.split(DescriptionString,"\b2")[3],"\b4")[9].compareTo("0))")!=0)&&
		 (this.split(this.split(message,"\b2")[3],"\b4")[9].compareTo("0))")!=0)&&
		 (this.split(this.split(DescriptionString,"\b2")[3],"\b4")[3].compareTo("1")==0)) {
		  
		// x holds own keywords and y the sender's searched keywords, both split on commas: own
		// "chess,music" and searched "music" give one match and one notification.
		String x[]=this.split(this.split(this.split(DescriptionString,"\b2")[3],"\b4")[0],",");
		String y[]=this.split(this.split(this.split(message,"\b2")[3],"\b4")[1],",");
			 
		 for(int i=0;i<x.length;i++){
			 for(int l=0;l<y.length;l++){
				 
				 if (x[i].compareTo(y[l])==0){
					 display.vibrate(2000);
					 display.flashBacklight(2000);
					 ticker.setString(strings[47]+x[i]+strings[48]);
					 show(entry,strings[49]+x[i]+strings[50]);
				 }
			 }
		 }
		}//if...
		} catch (IndexOutOfBoundsException e) {
			//incomplete profile data of the other device
			return;
		}
  }

  
  
  /**
   * Builds every screen once, on the first call while display is still null, and fills each form
   * from DescriptionString; definels at the end then relabels the items and recreates the
   * commands. commandAction and most other methods rely on display and these items, so this must
   * run before they are used.
   */
  public void finalscreen() {

	  // The null test makes later calls do nothing, so screens are never built twice.
	  if (display==null)
	  {
	    display=Display.getDisplay(this);
	    
       	  LocalDevice localDevice=null;
       	  try {
       		  localDevice=LocalDevice.getLocalDevice();
		} catch (BluetoothStateException e) {
			e.printStackTrace();
		}
        if (localDevice!=null) friendlyName=localDevice.getFriendlyName();
	
	  main_list.setCommandListener(this);
	    //add commands
	    main_list.addCommand(exitCommand);
      main_list.addCommand(report);
      main_list.addCommand(about);
      main_list.addCommand(help);
	//Append items
      try {
			main_list.append("Chat", Image.createImage("/"+"200px-Gnome-system-users_svg.png"));
		} catch (IOException e) {main_list.append("Chat", null);}
		
		try {
			main_list.append("Around me", Image.createImage("/"+"Browser-icon.png"));
		} catch (IOException e) {main_list.append("Around me", null);}
       
		try {
			main_list.append("My Data", Image.createImage("/"+"200px-Gnome-stock_person.svg.png"));
       } catch (IOException e) {main_list.append("My Data", null);}

		
		try {
			main_list.append("Search", Image.createImage("/"+"search.png"));
		} catch (IOException e) {main_list.append("Search", null);}
        
        main_list.setTicker(ticker);

	  	profile_list.setCommandListener(this);
	  	try {
			profile_list.append("About me", Image.createImage("/"+"200px-Gnome-system-users_svg.png"));
		} catch (IOException e) {profile_list.append("About me", null);}

		try {
			profile_list.append("Exchange", Image.createImage("/"+"200px-Gnome-view-refresh.svg.png"));
		} catch (IOException e) {profile_list.append("Exchange", null);}

		try {
			profile_list.append("Free Search", Image.createImage("/"+"search.png"));
		} catch (IOException e) {profile_list.append("Free Search", null);}

		try {
	  		profile_list.append("Girlfriend/Boyfriend", Image.createImage("/"+"200px-Nuvola_emblem-favorite.svg.png"));
	  	} catch (IOException e) {profile_list.append("Girlfriend/Boyfriend", null);}

	  	try {
	  		profile_list.append("Options", Image.createImage("/"+"options.png"));
	  	} catch (IOException e) {profile_list.append("Options", null);}
	  	profile_list.addCommand(menu);
	  	profile_list.setTicker(ticker);
	
	  	profile_nearby.setCommandListener(this);
	  	profile_nearby.addCommand(menu);
	  	profile_nearby.addCommand(search);
	  	profile_nearby.setTicker(ticker);
	  	profile_nearby.addCommand(help);

	  	sms.setCommandListener(this);

	  	sms.addCommand(menu);
	  	sms.addCommand(sms_send);
	 
	  	sms.setTicker(ticker);
	  	
	  	
	  	msg = new TextField("Message:","",140,0);
	  	
	  	sms.append(msg);
	  	
	  	smileys_ok.setCommandListener(this);
	  	
	  	try {
			smileys_ok.append(":-)", Image.createImage("/"+"200px-Face-grin.svg.png"));
			smileys_ok.append(":-(", Image.createImage("/"+"200px-Face-sad.svg.png"));
			smileys_ok.append(";-)", Image.createImage("/"+"200px-Face-wink.svg.png"));
			smileys_ok.append(":-0", Image.createImage("/"+"200px-Face-surprise.svg.png"));
			smileys_ok.append(":-*", Image.createImage("/"+"200px-Face-kiss.svg.png"));
			smileys_ok.append(":-D", Image.createImage("/"+"200px-Face-devil-grin.svg.png"));
			smileys_ok.append(":-[", Image.createImage("/"+"200px-Face-blush.svg.png"));
			smileys_ok.append("B-)", Image.createImage("/"+"200px-Emblem-cool.svg.png"));
	  	} catch (IOException e) {e.printStackTrace();}
	  	smileys_ok.setTicker(ticker);
	  	
	  	
	    frm_test_me.setCommandListener(this);
	    frm_test_me.addCommand(menu);
	    //Add commands...
	    frm_test_me.addCommand(save);
	    frm_test_me.addCommand(help);
	    //Add items
	    ageGauge = new Gauge("Age", true, 99, Integer.parseInt(this.split(DescriptionString, "\b1")[0].substring(2)));
	    frm_test_me.append(ageGauge);
	    heightGauge = new Gauge("Height(cm)", true, 210, Integer.parseInt(this.split(DescriptionString, "\b1")[1]));
	    frm_test_me.append(heightGauge);
	    genderChoice = new ChoiceGroup("",ChoiceGroup.POPUP);
	    genderChoice.append("male",null);
	    genderChoice.append("female",null);
	    frm_test_me.append(genderChoice);
	    genderChoice.setSelectedIndex(Integer.parseInt(this.split(DescriptionString, "\b1")[3]), true);
	    hairChoice = new ChoiceGroup("Hair Colour",ChoiceGroup.POPUP);
	    hairChoice.append("blond",null);
	    hairChoice.append("black",null);
	    hairChoice.append("brown",null);
	    hairChoice.append("grey",null);
	    hairChoice.append("green",null);
	    hairChoice.append("red",null);
	    hairChoice.append("pink",null);
	    frm_test_me.append(hairChoice);
	    hairChoice.setSelectedIndex(Integer.parseInt(this.split(DescriptionString, "\b1")[6]), true);
	    figureChoice = new ChoiceGroup("Figure",ChoiceGroup.POPUP);
	    
	    figureChoice.append("trained", null);
	    figureChoice.append("slim", null);
	    figureChoice.append("usual", null);
	    figureChoice.append("a bit overweight", null);
	    figureChoice.append("overweight", null);
	    frm_test_me.append(figureChoice);
	    figureChoice.setSelectedIndex(Integer.parseInt(this.split(DescriptionString, "\b1")[2]), true);
	    this.personalityChoice = new ChoiceGroup("",ChoiceGroup.POPUP);
	    personalityChoice.append("optimist", null);
	    personalityChoice.append("realist", null);
	    personalityChoice.append("pessimist", null);
	    frm_test_me.append(personalityChoice);
	    personalityChoice.setSelectedIndex(Integer.parseInt(this.split(DescriptionString, "\b1")[4]), true);
	    this.particularChoice = new ChoiceGroup("I am particularly",ChoiceGroup.POPUP);
	    this.particularChoice.append("funny", null);
	    this.particularChoice.append("straight", null);
	    this.particularChoice.append("intelligent", null);
	    this.particularChoice.append("", null);
	    this.particularChoice.append("curious", null);
	    this.particularChoice.append("impulsive", null);
	    this.particularChoice.append("social", null);
	    this.particularChoice.append("sensitive", null);
	    frm_test_me.append(this.particularChoice);
	    this.particularChoice.setSelectedIndex(Integer.parseInt(this.split(DescriptionString, "\b1")[5]), true);
	    phoneField = new TextField("Phone number", "", 200, TextField.ANY);
	    frm_test_me.append(phoneField);
	    // The phone number is taken from part 0 alone, because field 7 of the whole string split
	    // on "\b1" would run on into parts 1 to 3.
	    phoneField.setString(this.split(this.split(DescriptionString, "\b2")[0],"\b1")[7]);
	    
	   
	    //help ticker
	    frm_test_me.setTicker(ticker);
	    
	    
	    frm_test_change.setCommandListener(this);
	    frm_test_change.addCommand(menu);
	    frm_test_change.addCommand(help);
	    offerField = new TextField("I exchange", this.split(this.split(DescriptionString, "\b2")[1],"\b3")[0], 200, TextField.ANY);
	    frm_test_change.append(offerField);
	    searchField = new TextField("for", this.split(this.split(DescriptionString, "\b2")[1],"\b3")[1], 200, TextField.ANY);
	    frm_test_change.append(searchField);
	    frm_test_change.setTicker(ticker);
	    
	    frm_test_free.setCommandListener(this);
	    frm_test_free.addCommand(menu);
	    frm_test_free.addCommand(save);
	    frm_test_free.addCommand(help);
	    keywordsField = new TextField("My keywords (Divided through a ',')", "", 140, TextField.ANY);
	    keywordsField.setString(this.split(this.split(DescriptionString, "\b2")[3],"\b4")[0]);
	    frm_test_free.append(keywordsField);
	    searchKeywordsField = new TextField("Search for people with the keywords (Divided through a ',')", "", 140, TextField.ANY);
	    searchKeywordsField.setString(this.split(this.split(DescriptionString, "\b2")[3],"\b4")[1]);
	    frm_test_free.append(searchKeywordsField);
	    frm_test_free.setTicker(ticker);
	    
	    
	    frm_test_options.setCommandListener(this);
	    frm_test_options.addCommand(menu);
	    frm_test_options.addCommand(save);
	    frm_test_options.addCommand(help);
	    optionsChoice=new ChoiceGroup("Options", ChoiceGroup.MULTIPLE);
	    optionsChoice.append("Hide phone number",null);
	    optionsChoice.append("Hide Exchange",null);
	    optionsChoice.append("Hide About me", null);
	    optionsChoice.append("Disable Exchange", null);
	    optionsChoice.append("Disable Free Search", null);
	    optionsChoice.append("Disable chain-function on message to 'all'", null);
	    frm_test_options.append(optionsChoice);
	    // A box is ticked where its flag is "0". Fields 4 to 7 go to boxes 0 to 3, while field 9
	    // goes to box 4 and field 8 to box 5, the same crossing the options save uses.
	    if (this.split(this.split(DescriptionString, "\b2")[3],"\b4")[4].compareTo("0")==0) optionsChoice.setSelectedIndex(0, true);
	    if (this.split(this.split(DescriptionString, "\b2")[3],"\b4")[5].compareTo("0")==0) optionsChoice.setSelectedIndex(1, true);
	    if (this.split(this.split(DescriptionString, "\b2")[3],"\b4")[6].compareTo("0")==0) optionsChoice.setSelectedIndex(2, true);
	    if (this.split(this.split(DescriptionString, "\b2")[3],"\b4")[7].compareTo("0")==0) optionsChoice.setSelectedIndex(3, true);
	    if (this.split(this.split(DescriptionString, "\b2")[3],"\b4")[9].compareTo("0")==0) optionsChoice.setSelectedIndex(4, true);
	    if (this.split(this.split(DescriptionString, "\b2")[3],"\b4")[8].compareTo("0")==0) optionsChoice.setSelectedIndex(5, true);

	    languageChoice=new ChoiceGroup("Language",ChoiceGroup.POPUP);
	    languageChoice.append("English",null);
	    // Only the first character of field 10 is parsed, because that field also carries the
	    // closing "))".
	    languageChoice.setSelectedIndex(Integer.parseInt(this.split(this.split(DescriptionString, "\b2")[3],"\b4")[10].substring(0,1)),true);
	    frm_test_options.append(languageChoice);
	    informChoice=new ChoiceGroup("Inform if the following happens",ChoiceGroup.POPUP);
	    informChoice.append("new contact",null);
	    informChoice.append("person with keyword",null);
	    informChoice.append("never",null);
	    informChoice.setSelectedIndex(Integer.parseInt(this.split(this.split(DescriptionString, "\b2")[3],"\b4")[3]), true);
	    frm_test_options.append(informChoice);
	    autoSearchChoice=new ChoiceGroup("Auto Search Interval (min)",ChoiceGroup.POPUP);
	    autoSearchChoice.append("4", null);
	    autoSearchChoice.append("8", null);
	    autoSearchChoice.append("12", null);
	    // Indices 0, 1 and 2 stand for 4, 8 and 12 minutes, the values the scan timer formula
	    // (index + 1) × 4 minutes produces.
	    autoSearchChoice.setSelectedIndex(Integer.parseInt(this.split(this.split(DescriptionString, "\b2")[3],"\b4")[2]), true);
	    frm_test_options.append(autoSearchChoice);
	    frm_test_options.setTicker(ticker);
	    
	    //problem screen
	    problem.append(problemText);
	    problem.setCommandListener(this);
	    problem.addCommand(exitCommand);
	   
	  //the form where all messages are received
    
    //set command listeners
    f1.setCommandListener(this);
    //add commands
    f1.addCommand(sendit);
    f1.addCommand(menu);
    f1.addCommand(clear);
    f1.addCommand(smileys);
    f1.addCommand(block);
    f1.addCommand(help);

    //set empty array for list
    String[] elements = new String[0];
    //List for discovered devices
    //Create new list
    comboBox = new ChoiceGroup("Send to:",ChoiceGroup.POPUP, elements, null);  
    //Insert string
    comboBox.append("No contacts near you", null);
    
	  if (localDevice!=null) friendlyName=localDevice.getFriendlyName();
    //Create new text field
    tf2 = new TextField("Message:","",140,0);
 
    //first insert list
    f1.append(comboBox);
    //then insert field
    f1.append(tf2);
  //Ticker
      f1.setTicker(ticker);
      // Runs last because it relabels and refills the items created above; it changes them only
      // when the stored language field is "0))".
      definels();
	  }
  }
  
/**
 * Renders one chat line into f1, unless name belongs to a blocked device in either vector. dim
 * selects the bubble image; sendMessage passes true for own lines, and false also vibrates the
 * phone. A text equal to one of the last five shown is dropped; otherwise the bubble, the "name: "
 * label and the text, cut into plain pieces and emoticon images, are inserted at labels, one after
 * another.
 */
public void addthosethings(String dummy, boolean dim, String name){
	  
	  boolean check=false;
	  	// Any blocked entry with this name suppresses the line, whether found among the scanned or
	  	// the relayed devices.
	  	for (int i=0;i<scanner.entries.size();i++) {
	  		String nowname=((DeviceEntry)scanner.entries.elementAt(i)).name;
	  		if (nowname.compareTo(name)==0){
	  			if (((DeviceEntry)scanner.entries.elementAt(i)).blocked==true) check=true;
	  		}//if..
	  	}//for..
	  for (int i=0;i<relayedEntries.size();i++) {
	  		String nowname=((DeviceEntry)relayedEntries.elementAt(i)).name;
	  		if (nowname.compareTo(name)==0){
	  			if (((DeviceEntry)relayedEntries.elementAt(i)).blocked==true) check=true;
	  		}//if..
	  	}//for..
	  if (check==false) {
	  
	  if (dim==false) display.vibrate(1000);
	  boolean responded=false;
	  // Compares the new text with each stored recent text; labelmsgs never holds more than five,
	  // so checking indices 0 to 4 covers all of them.
	  for(int i=0;i<5;i++){
		  if (i<labelmsgs.size()) {
		  String dispmsg=(String)labelmsgs.elementAt(i);
		  if (dispmsg.compareTo(dummy)==0) {responded=true;
		  }
		  }
	  }
	  if (responded==false) {
	  
	  labelmsgs.addElement(dummy);
	  // Appending the sixth text drops the oldest, so only the newest five remain.
	  if (labelmsgs.size()==6) labelmsgs.removeElementAt(0);
    //construct new message 
    if (dim) {
    	// dim true uses the first bubble image, dim false the second; if the image can't be
    	// loaded, null is inserted in its place.
    	ImageItem s = null;
    try {
		s = new ImageItem(
		        "",
		    	Image.createImage("/"+"200px-Chat_bubble_1.svg.png"),
		        Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_LEFT , 
				null);
    } catch (IOException ex){ex.printStackTrace();}
		f1.insert(labels, s);
		labels++;
    } else {
        	ImageItem s = null;
    	try {
    		s = new ImageItem(
    		        "",
    		    	Image.createImage("/"+"305px-Chat_bubble_2.svg.png"),
    		        Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_LEFT , 
    				null);
        } catch (IOException ex){ex.printStackTrace();}
    		f1.insert(labels, s);
    		labels++;
    }
    
    // The sender or recipient label is inserted right after the bubble and before the text.
    StringItem Lrnname = null;
    Lrnname = new StringItem("", name+": ");
    f1.insert(labels, Lrnname);
    labels++;

	// Drops the last character, for own lines the random digit sendMessage appended, and adds four
	// spaces so charAt(i + 2) stays inside the string for every real character.
	String dummy2=dummy.substring(0,dummy.length()-1)+"    ";
	String current="";
	for (int i=0; i<dummy2.length();i++) 
	{
		char lala=dummy2.charAt(i);
		// Emoticons are found by their first character plus the character two places further; the
		// middle character is never checked. "hi :-)7" becomes "hi :-)    ", which gives the text
		// item "hi ", a grin image, and then a last item of the four padding spaces.
		if (lala==':')
		{
			// The character after ':' decides the image: ')', '(', '[', 'D', '*' or '0', tested in
			// that order; a ':' matching none of them stays in the text.
			char lulu=dummy2.charAt(i+2);
			if (lulu==')') {
				StringItem StrItm = new StringItem("", current);
				f1.insert(labels, StrItm);
			labels++;
			current="";
        	ImageItem s = null;
			try {
				s = new ImageItem(
				        "",
				    	Image.createImage("/"+"200px-Face-grin.svg.png"),
				        Item.LAYOUT_LEFT , 
						null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			f1.insert(labels, s);
			labels++;
			// Skipping two more characters jumps over the rest of the emoticon so none of it is
			// added as text.
			i=i+2;}
			
			else
			{
			char di=dummy2.charAt(i+2);
			if (di=='(') {	
				StringItem StrItm = new StringItem("", current);
				f1.insert(labels, StrItm);
			labels++;
			current="";
        	ImageItem s = null;
			try {
				s = new ImageItem(
				        "",
				    	Image.createImage("/"+"200px-Face-sad.svg.png"),
				        Item.LAYOUT_LEFT , 
						null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			f1.insert(labels, s);
			labels++;
			i=i+2;}
				else
				{
					char oa=dummy2.charAt(i+2);
				if (oa=='[') {	
					StringItem StrItm = new StringItem("", current);
					f1.insert(labels, StrItm);
				labels++;
				current="";
	        	ImageItem s = null;
				try {
					s = new ImageItem(
					        "",
					    	Image.createImage("/"+"200px-Face-blush.svg.png"),
					        Item.LAYOUT_LEFT , 
							null);
				} catch (IOException e) {
					e.printStackTrace();
				}
				f1.insert(labels, s);labels++;
				i=i+2;
				}
				else
				{
					char ut=dummy2.charAt(i+2);
				if (ut=='D') {	
					StringItem StrItm = new StringItem("", current);
					f1.insert(labels, StrItm);
				labels++;
				current="";
	        	ImageItem s = null;
				try {
					s = new ImageItem(
					        "",
					    	Image.createImage("/"+"200px-Face-devil-grin.svg.png"),
					        Item.LAYOUT_LEFT , 
							null);
				} catch (IOException e) {
					e.printStackTrace();
				}
				f1.insert(labels, s);
				labels++;
				i=i+2;
				}
				else
				{
					char si=dummy2.charAt(i+2);
				if (si=='*') {	
					StringItem StrItm = new StringItem("", current);
					f1.insert(labels, StrItm);
				labels++;
				current="";
	        	ImageItem s = null;
				try {
					s = new ImageItem(
					        "",
					    	Image.createImage("/"+"200px-Face-kiss.svg.png"),
					        Item.LAYOUT_LEFT , 
							null);
				} catch (IOException e) {
					e.printStackTrace();
				}
				f1.insert(labels, s);
				labels++;
				i=i+2;
				}
				else
				{
					char os=dummy2.charAt(i+2);
				if (os=='0') {	
					StringItem StrItm = new StringItem("", current);
					f1.insert(labels, StrItm);
				labels++;
				current="";
	        	ImageItem s = null;
				try {
					s = new ImageItem(
					        "",
					    	Image.createImage("/"+"200px-Face-surprise.svg.png"),
					        Item.LAYOUT_LEFT , 
							null);
				} catch (IOException e) {
					e.printStackTrace();
				}
				f1.insert(labels, s);
				labels++;
				i=i+2;
				} else current+=lala;
				}
				}
				}
				}
			}//else
		}
		else if (lala==';')	
		{
			// ';' with ')' two places on becomes the wink image; otherwise the ';' is kept as
			// text.
			char lulu=dummy2.charAt(i+2);
			if (lulu==')') {	
				StringItem StrItm = new StringItem("", current);
				f1.insert(labels, StrItm);
			labels++;
			current="";
        	ImageItem s = null;
			try {
				s = new ImageItem(
				        "",
				    	Image.createImage("/"+"200px-Face-wink.svg.png"),
				        Item.LAYOUT_LEFT , 
						null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			f1.insert(labels, s);
			labels++;
			i=i+2;
			} else current+=lala;
		}
		else if (lala=='B')	
		{
			// Any 'B' with ')' two places on becomes the cool image, so it can also match inside a
			// word.
			char lulu=dummy2.charAt(i+2);
			if (lulu==')') {	
				StringItem StrItm = new StringItem("", current);
				f1.insert(labels, StrItm);
			labels++;
			current="";
        	ImageItem s = null;
			try {
				s = new ImageItem(
				        "",
				    	Image.createImage("/"+"200px-Emblem-cool.svg.png"),
				        Item.LAYOUT_LEFT , 
						null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			f1.insert(labels, s);
			labels++;
			i=i+2;
			} else current+=lala;
		}
		
		
		else if (lala=='o')	
		{
			// 'o' with 'O' two places on becomes the alien image.
			char lulu=dummy2.charAt(i+2);
			if (lulu=='O') {	
				StringItem StrItm = new StringItem("", current);
				f1.insert(labels, StrItm);
			labels++;
			current="";
        	ImageItem s = null;
			try {
				s = new ImageItem(
				        "",
				    	Image.createImage("/"+"200px-Smiley_green_alien_KO.svg.png"),
				        Item.LAYOUT_LEFT , 
						null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			f1.insert(labels, s);
			labels++;
			i=i+2;
		}
			else current+=lala;
			}
		else
			{
			current+=lala;
			}
		
		}
	// Inserts the text left after the last emoticon, including the padding spaces, whenever it
	// isn't empty.
	if (!current.equals(""))
	{
	StringItem StrItm = new StringItem("", current);
	f1.insert(labels, StrItm);
	labels++;
	}
	  }
	  
	  }

 
  }
  
/**
 * Sends the text in tf2 to the contact selected in comboBox, or to everyone when the placeholder
 * entry is selected. An empty text only shows an alert. Otherwise a random digit is appended, the
 * line is shown as an own message, queued to a matching scanned device, and relayed through other
 * devices where the rules below allow; tf2 is emptied at the end.
 */
private void sendMessage(){
	// One digit is drawn from RandomUtil; appended to the text it makes two identical messages
	// differ, so the recent-text check in addthosethings doesn't drop a repeat.
	int vala=RandomUtil.randomDigit(0, 9);
	
	String dummyvala=Integer.toString(vala);
    
	boolean never =false;

	// The empty check comes before the digit is appended, so a digit alone is never sent.
	if (tf2.getString().compareTo("")==0){
	Alert a=null;
    a = new Alert(strings[0],strings[52],null,AlertType.INFO);
    //for ever
    a.setTimeout(Alert.FOREVER);
    //display
    display.setCurrent(a, display.getCurrent());
    return;
  } else {
    // With the digit added, "hi" becomes for example "hi7"; addthosethings removes that last
    // character again before showing it.
    tf2.setString(tf2.getString()+dummyvala);
      /*
     * If no contact is near
     */
    if ((comboBox.getString(comboBox.getSelectedIndex()))
    		.compareTo(strings[51]) == 0)
    {
  
  	// The placeholder entry is selected, so the line is labelled "Me to " plus the placeholder
  	// text, and sendtorightone is still called with that name.
  	addthosethings(tf2.getString(), true, strings[69]+comboBox.getString(comboBox.getSelectedIndex()));
  	never = sendtorightone(comboBox.getString(comboBox.getSelectedIndex()),"\b:"+tf2.getString(),true);
  	
  	// Field 8 is "1" while the "Disable chain-function" box is unticked; then every relayed device
  	// gets the text through the hop named in its route, wrapped as "\b§" + route + "\b5\b:" + text
  	// + that device's name.
  	if (this.split(this.split(DescriptionString,"\b2")[3], "\b4")[8].compareTo("1")==0){
  	for (int l=0;l<relayedEntries.size();l++)
  		{
  		
  			DeviceEntry penny=(DeviceEntry)relayedEntries.elementAt(l);
  			sendtorightone(this.split(penny.route,"\b5")[1],"\b§"+penny.route+"\b5\b:"+tf2.getString()+penny.name,false);

  		}
  	}
  	
  
  	
    } else
    { 
    	addthosethings(tf2.getString(), true, strings[69]+comboBox.getString(comboBox.getSelectedIndex()));
    	
    	// A direct send comes first; its result tells the relay loop below whether the contact was
    	// already reached.
    	never =sendtorightone(comboBox.getString(comboBox.getSelectedIndex()),"\b:"+tf2.getString(),true);
    	
     	for (int l=0;l<relayedEntries.size();l++)
  		{
  			DeviceEntry curpenny=(DeviceEntry)relayedEntries.elementAt(l);
  			boolean newdeviceflag=false;
  			String loser=comboBox.getString(comboBox.getSelectedIndex());
  			String name=curpenny.name;
  			if (loser.compareTo(name)==0) newdeviceflag=true;
  			
  			
  			// Relays only to a relayed device with the selected name, and only while no delivery
  			// has been found; once one succeeds, never is true and further matches are skipped.
  			if (newdeviceflag && !never) {
  			
  				
  			never=sendtorightone(this.split(curpenny.route,"\b5")[1],"\b§"+curpenny.route+"\b5\b:"+tf2.getString()+curpenny.name,false);
  			
  				
  		

  	  		}
  			}
    }
    // Empties the field after each send attempt, including the notices that the block command
    // sends.
    tf2.setString("");
  }
  
}

/*********************************************************************
 * Method:    public static String[] split(String original,
 *                                         String separator)
 * Parameters:    original  - String to be split.
 *              separator - Separator string.
 * Returns:    String[] - Array of strings or null if original is null
 * Description: It separates a String based on a given separator.
 *********************************************************************/

static String[] split(String original, String separator) {

// Splits original at every occurrence of separator and keeps empty pieces: "a\b1\b1b" on "\b1"
// gives "a", "" and "b", a trailing separator gives a last empty piece, and text without the
// separator gives one element. Each piece is also printed to System.out.
String[] result = null;

try{
Vector nodes = new Vector();

// Parse nodes into vector
int index = original.indexOf(separator);
// Cuts off the piece before each separator and continues on the rest, so the last remaining text
// is always added after the loop and the result never has zero elements.
while(index >= 0) {
	nodes.addElement( original.substring(0, index) );
	original = original.substring(index + separator.length());
	index = original.indexOf(separator);
}
// Get the last node
nodes.addElement( original );

// Create split string array
	result = new String[ nodes.size() ];
if( nodes.size() > 0 ) {
	for(int loop = 0; loop < nodes.size(); loop++)
	{
		result[loop] = (String)nodes.elementAt(loop);
		System.out.println(result[loop]);
	}

}	}catch(NullPointerException ne){
// A null original makes indexOf throw NullPointerException, so the method returns null.
return result;
}




return result;
}
/**
 * When the stored language field is "0))", rewrites every UI text, rebuilds the main and profile
 * lists, relabels and refills the form items from DescriptionString, and recreates the commands.
 * It uses items built by finalscreen, so it can't run before that.
 */
public void definels(){
	  
	  // Compares the whole last field, so only language index 0 exactly followed by "))" triggers
	  // the rebuild.
	  if (split(split(DescriptionString,"\b2")[3], "\b4")[10].compareTo("0))")==0){
		  strings[0] = "Attention!";
		  strings[1] = "The auto search is deactivated while chatting.";
		  strings[2] = "";
		  strings[3] = "This number is not  valid";
		  strings[4] = "Information";
		  strings[5] = "Changes saved";
		  strings[6] = " is ";
		  strings[7] = " years old, ";
		  strings[8] = " cm, ";
		  strings[9] = "trained";
		  strings[10] = "slim";
		  strings[11] = "usual";
		  strings[12] = "overweight";
		  strings[13] = "a bit overweight";
		  strings[14] = " and has ";
		  strings[15] = "blond ";
		  strings[16] = "black ";
		  strings[17] = "brown ";
		  strings[18] = "grey ";
		  strings[19] = "green ";
		  strings[20] = "red ";
		  strings[21] = "pink ";
		  strings[22] = "hair. ";
		  strings[23] = "He is ";
		  strings[24] = "optimist and  particularly ";
		  strings[25] = "pessimist and  particularly ";
		  strings[26] = "realist and  particularly ";
		  strings[27] = "She is ";
		  strings[28] = "optimist and  particularly ";
		  strings[29] = "pessimist and  particularly ";
		  strings[30] = "realist and  particularly ";
		  strings[31] = "funny";
		  strings[32] = "straight";
		  strings[33] = "intelligent";
		  strings[34] = "";
		  strings[35] = "curious";
		  strings[36] = "impulsive";
		  strings[37] = "social";
		  strings[38] = "sensitive";
		  strings[39] = ".";
		  strings[40] = " wants to exchange ";
		  strings[41] = " for ";
		  strings[42] = ".";
		  strings[43] = " His keywords are ";
		  strings[44] = ".";
		  strings[45] = " phone number: ";
		  strings[46] = "New contact";
		  strings[47] = "Person with keyword '";
		  strings[48] = "' is found";
		  strings[49] = "'";
		  strings[50] = "' was found";
		  strings[51] = "No contacts near you";
		  strings[52] = "You cannot send a message without content.";
		  strings[53] = "The message '";
		  strings[54] = "' was not sent.";
		  strings[55] = "Other users need Funkschleuder, too";
		  strings[56] = "Device search finished";
		  strings[57] = "New contact";
		  strings[58] = "Device search started";
		  strings[59] = "Information";
		  strings[60] = "Search started";
		  strings[61] = "Search could not be started";
		  strings[62] = "Already started";
		  strings[63] = "Connection Code at Authorization: 0000";
		  strings[64] = "What can we do better? Have you any ideas for a better functionality?...";
		  strings[65] = "Not blocked anymore";
		  strings[66] = "Blocked - You don't get any messages of him/her";
		  strings[67] = "Report Abuse";
		  strings[68] = "*** - user blocked";
		  strings[69] = "Me to ";
		  strings[70] = "Message";
		  strings[71] = "I blocked you - I don't get your messages anymore";
		  strings[72] = "I don't block you anymore - I get your messages";
		  strings[73] = "Funkschleuder v5.4.83 by jdoe- Bluetooth Chat and Local Network";
		  strings[74] = "Chat with people near you, see who is around you, enter your data or start a search for other users.";
		  strings[75] = "Choose a person, type your message and press “Send”. Pick “No contacts near you” to send it to everybody you can reach.";
		  strings[76] = "Change things you want to change and press “Save” if you want to save your changes. If you click “Back” no changes will be saved.";
		  strings[77] = "Select a person to read his or her profile. “Search” looks for new people near you, “Chat” opens the chat.";
		  strings[78] = "No Funkschleuderers near you";
		  // The lists are emptied and refilled in the same order that commandAction's index tests
		  // expect; the profile list gets four entries, with Options at index 3.
		  main_list.deleteAll();
		  try {
			  main_list.append("Chat", Image.createImage("/"+"200px-Gnome-system-users_svg.png"));
		  } catch (IOException e) {main_list.append("Chat", null);}
		  try {
			  main_list.append("Around me", Image.createImage("/"+"Browser-icon.png"));
		  } catch (IOException e) {main_list.append("Around me", null);}
		  try {
			  main_list.append("My Data", Image.createImage("/"+"200px-Gnome-stock_person.svg.png"));
		  } catch (IOException e) {main_list.append("My Data", null);}
		  try {
			  main_list.append("Search", Image.createImage("/"+"search.png"));
		  } catch (IOException e) {main_list.append("Search", null);}
		  profile_list.deleteAll();
		  try {
			  profile_list.append("About me", Image.createImage("/"+"200px-Gnome-system-users_svg.png"));
		  } catch (IOException e) {profile_list.append("About me", null);}
		  try {
			  profile_list.append("Exchange", Image.createImage("/"+"200px-Gnome-view-refresh.svg.png"));
		  } catch (IOException e) {profile_list.append("Exchange", null);}
		  try {
			  profile_list.append("Free Search", Image.createImage("/"+"search.png"));
		  } catch (IOException e) {profile_list.append("Free Search", null);}
		  try {
			  profile_list.append("Options", Image.createImage("/"+"options.png"));
		  } catch (IOException e) {profile_list.append("Options", null);}
		  msg.setLabel("Message:");
		  ageGauge.setLabel("Age");
		  heightGauge.setLabel("Height(cm)");
		  genderChoice.deleteAll();
		  genderChoice.setLabel("");
		  genderChoice.append("male",null);
		  genderChoice.append("female",null);
		  // Each choice group is refilled and then set to the index stored in DescriptionString,
		  // so the forms show the saved profile rather than edits that were never saved.
		  genderChoice.setSelectedIndex(Integer.parseInt(split(DescriptionString, "\b1")[3]), true);
		  hairChoice.deleteAll();
		  hairChoice.setLabel("Hair Colour");
		  hairChoice.append("blond",null);
		  hairChoice.append("black",null);
		  hairChoice.append("brown",null);
		  hairChoice.append("grey",null);
		  hairChoice.append("green",null);
		  hairChoice.append("red",null);
		  hairChoice.append("pink",null);
		  hairChoice.setSelectedIndex(Integer.parseInt(split(DescriptionString, "\b1")[6]), true);
		  figureChoice.deleteAll();
		  figureChoice.setLabel("Figure");
		  figureChoice.append("trained", null);
		  figureChoice.append("slim", null);
		  figureChoice.append("usual", null);
		  figureChoice.append("a bit overweight", null);
		  figureChoice.append("overweight", null);
		  figureChoice.setSelectedIndex(Integer.parseInt(split(DescriptionString, "\b1")[2]), true);
		  personalityChoice.deleteAll();
		  personalityChoice.setLabel("");
		  personalityChoice.append("optimist", null);
		  personalityChoice.append("realist", null);
		  personalityChoice.append("pessimist", null);
		  personalityChoice.setSelectedIndex(Integer.parseInt(split(DescriptionString, "\b1")[4]), true);
		  this.particularChoice.deleteAll();
		  this.particularChoice.setLabel("I am particularly");
		  this.particularChoice.append("funny", null);
		  this.particularChoice.append("straight", null);
		  this.particularChoice.append("intelligent", null);
		  this.particularChoice.append("", null);
		  this.particularChoice.append("curious", null);
		  this.particularChoice.append("impulsive", null);
		  this.particularChoice.append("social", null);
		  this.particularChoice.append("sensitive", null);
		  this.particularChoice.setSelectedIndex(Integer.parseInt(split(DescriptionString, "\b1")[5]), true);
		  phoneField.setLabel("Phone number");
		  offerField.setLabel("I offer");
		  searchField.setLabel("I search");
		  keywordsField.setLabel("My keywords (Divided through a ',')");
		  keywordsField.setString(split(split(DescriptionString, "\b2")[3],"\b4")[0]);
		  searchKeywordsField.setLabel("Search for people with the keywords (Divided through a ',')");
		  searchKeywordsField.setString(split(split(DescriptionString, "\b2")[3],"\b4")[1]);
		  languageChoice.deleteAll();
		  languageChoice.setLabel("Language");
		  languageChoice.append("English",null);
		  languageChoice.setSelectedIndex(Integer.parseInt(split(split(DescriptionString, "\b2")[3],"\b4")[10].substring(0,1)),true);
		  optionsChoice.deleteAll();
		  optionsChoice.setLabel("Options");
		  optionsChoice.append("Hide phone number",null);
		  optionsChoice.append("Hide Exchange",null);
		  optionsChoice.append("Hide About me", null);
		  optionsChoice.append("Disable Exchange", null);
		  optionsChoice.append("Disable Free Search", null);
		  optionsChoice.append("Disable chain-function on message to 'all'", null);
		  if (split(split(DescriptionString, "\b2")[3],"\b4")[4].compareTo("0")==0) optionsChoice.setSelectedIndex(0, true);
		  if (split(split(DescriptionString, "\b2")[3],"\b4")[5].compareTo("0")==0) optionsChoice.setSelectedIndex(1, true);
		  if (split(split(DescriptionString, "\b2")[3],"\b4")[6].compareTo("0")==0) optionsChoice.setSelectedIndex(2, true);
		  if (split(split(DescriptionString, "\b2")[3],"\b4")[7].compareTo("0")==0) optionsChoice.setSelectedIndex(3, true);
		  if (split(split(DescriptionString, "\b2")[3],"\b4")[9].compareTo("0")==0) optionsChoice.setSelectedIndex(4, true);
		  if (split(split(DescriptionString, "\b2")[3],"\b4")[8].compareTo("0")==0) optionsChoice.setSelectedIndex(5, true);
		  informChoice.deleteAll();
		  informChoice.setLabel("Inform if the following happens");
		  informChoice.append("new message/contact",null);
		  informChoice.append("person with keyword/new message",null);
		  informChoice.setSelectedIndex(Integer.parseInt(split(split(DescriptionString, "\b2")[3],"\b4")[3]), true);
		  autoSearchChoice.deleteAll();
		  autoSearchChoice.setLabel("Auto Search Interval (min)");
		  autoSearchChoice.append("4", null);
		  autoSearchChoice.append("8", null);
		  autoSearchChoice.append("12", null);
		  autoSearchChoice.setSelectedIndex(Integer.parseInt(split(split(DescriptionString, "\b2")[3],"\b4")[2]), true);
		  problemText.setText("You are not allowed to change your bluetooth name while Funkschleuder is running. Please start Funkschleuder once again.");
		  comboBox.setLabel("Send to:");
		  tf2.setLabel("Message:");
		  frm_test_me.setTitle("About me");
		  frm_test_change.setTitle("Exchange");
		  frm_test_free.setTitle("Free Search");
		  frm_test_options.setTitle("Options");
		  sms.setTitle("SMS");
		  f1.setTitle("Chat");
		  main_list.setTitle("Funkschleuder Free");
		  profile_list.setTitle("My Data");
		  profile_nearby.setTitle("Around me");
		  smileys_ok.setTitle("Smileys");
		  //recreate the commands
		  profile_list.removeCommand(menu);
		  profile_nearby.removeCommand(menu);
		  frm_test_free.removeCommand(menu);
		  frm_test_options.removeCommand(menu);
		  f1.removeCommand(menu);
		  frm_test_me.removeCommand(menu);
		  sms.removeCommand(menu);
		  frm_test_change.removeCommand(menu);
		  menu = new Command("Back", Command.SCREEN, 0);
		  profile_list.addCommand(menu);
		  profile_nearby.addCommand(menu);
		  frm_test_free.addCommand(menu);
		  frm_test_options.addCommand(menu);
		  f1.addCommand(menu);
		  frm_test_me.addCommand(menu);
		  sms.addCommand(menu);
		  frm_test_change.addCommand(menu);
		  profile_nearby.removeCommand(search);
		  search = new Command("Search", Command.EXIT, 1);
		  profile_nearby.addCommand(search);
		  profile_nearby.removeCommand(chat);
		  chat = new Command("Chat", Command.SCREEN, 0);
		  profile_nearby.addCommand(chat);
		  sms.removeCommand(sms_send);
		  sms_send = new Command("Send", Command.EXIT, 1);
		  sms.addCommand(sms_send);
		  frm_test_me.removeCommand(save);
		  frm_test_change.removeCommand(save);
		  frm_test_free.removeCommand(save);
		  frm_test_options.removeCommand(save);
		  save = new Command("Save", Command.EXIT, 1);
		  frm_test_me.addCommand(save);
		  frm_test_change.addCommand(save);
		  frm_test_free.addCommand(save);
		  frm_test_options.addCommand(save);
		  f1.removeCommand(sendit);
		  sendit = new Command("Send", Command.EXIT, 1);
		  f1.addCommand(sendit);
		  f1.removeCommand(clear);
		  clear = new Command("Clear", Command.SCREEN, 0);
		  f1.addCommand(clear);
		  f1.removeCommand(smileys);
		  smileys = new Command("Smileys", Command.SCREEN, 0);
		  f1.addCommand(smileys);
		  f1.removeCommand(block);
		  block = new Command("Change Blocking", Command.SCREEN, 0);
		  f1.addCommand(block);
		  main_list.removeCommand(report);
		  report = new Command("Report Abuse", Command.SCREEN, 0);
		  main_list.addCommand(report);
		  frm_test_me.removeCommand(help);
		  frm_test_options.removeCommand(help);
		  frm_test_free.removeCommand(help);
		  frm_test_change.removeCommand(help);
		  f1.removeCommand(help);
		  profile_nearby.removeCommand(help);
		  main_list.removeCommand(help);
		  help = new Command("Help", Command.SCREEN, 0);
		  frm_test_me.addCommand(help);
		  frm_test_options.addCommand(help);
		  frm_test_free.addCommand(help);
		  frm_test_change.addCommand(help);
		  f1.addCommand(help);
		  profile_nearby.addCommand(help);
		  main_list.addCommand(help);
		  main_list.removeCommand(about);
		  about = new Command("About", Command.SCREEN, 0);
		  main_list.addCommand(about);
	  }
}
}
