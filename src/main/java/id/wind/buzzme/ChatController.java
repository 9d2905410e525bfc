package id.wind.buzzme;

import java.util.Enumeration;
import java.util.Hashtable;

import unnamed.BottomBar;
import unnamed.ContactItem;
import unnamed.DebugLog;
import unnamed.Block;
import unnamed.ChatOwner;
import unnamed.ChatScreen;
import unnamed.HomeScreen;
import unnamed.CommandMenu;
import unnamed.DateField;
import unnamed.DropdownField;
import unnamed.InputField;
import unnamed.IqQuery;
import unnamed.ItemContainer;
import unnamed.MainCanvas;
import unnamed.MessageNode;
import unnamed.MessageCache;
import unnamed.MessageView;
import unnamed.PageQuery;
import unnamed.PhotoField;
import unnamed.PrefStore;
import unnamed.PresenceNode;
import unnamed.Resource;
import unnamed.SelectionListener;
import unnamed.MultipartSmsSender;
import unnamed.SoundSettingScreen;
import unnamed.StackCache;
import unnamed.LoginScreen;
import unnamed.Tab;
import unnamed.TabScreen;
import unnamed.ToggleButton;
import unnamed.XmlNode;
import unnamed.AlertScreen;

/**
 * Central handler that links the tab navigator, the roster and the pending message cache to
 * incoming stanzas and user commands. onCommand tests the command id strings first. It then
 * compares the command by identity with the CommandMenu constants. Any other command that carries
 * a Resource falls to the last branch.
 */
public final class ChatController
    implements ChatOwner, SelectionListener
{
    public static ChatController instance;
    public TabScreen navigator;
    public HomeScreen homeScreen;
    public Roster contacts;
    public MessageCache messageCache;
    private BottomBar dialog;

    public ChatController(){
        // instance is assigned first, so it points at this controller even if a later step of the
        // constructor throws.
        instance = this;
        // main screen
        navigator = new TabScreen(this);
        homeScreen = new HomeScreen(navigator.homeTab,"home");
        // The home tab and its screen refer to each other: the screen is built from the tab, then
        // stored back on it.
        navigator.homeTab.loader = homeScreen;
                
        // presence registry
        contacts = new Roster();
        System.out.println("MMuah");
        
        // pending chat cache
        messageCache = new MessageCache();
        
        // push the event trap
        MainCanvas.pushScreen(navigator);
    }
    
    /**
     * Load the query return result to the requested tab.
     * Query node will have "tab" properties, this property will be used to identify the
     * target tab to receive this node
     * 
     * @param query
     */
    public final void handleQuery(IqQuery query)
    {
        // Precondition: the stanza holds a query element with a pg child that carries a tab
        // attribute. A pg whose tab matches no open tab is dropped.
        XmlNode queryNode = query.findChild("query");
        XmlNode pg = queryNode.findChild("pg");
        String tab = pg.getAttribute("tab");
        MessageView tv;
        if((tv = navigator.findTab(tab)) != null)
            tv.loader.handleStanza(pg);
    }
    
    /**
     * Load the message into the requested chat tab.
     * Create new tab for private messages.
     * Caution: A message block must be tabbed (addressed). the 'from' property is
     * the address of the owner.
     * 
     * @param message
     */
    public final void handleMessage(MessageNode message){
        try
        {
            // Messages without a body element are ignored, so they never open a chat tab.
            if(message.findChild("body") == null)
                return;
            Jid d = message.getFrom();
            // find chat tab
            MessageView tv = navigator.findTab("chat-"+d.address);
            if(tv == null)
                tv = navigator.addChatTab(d);
            ((ChatScreen)tv.loader).onIncomingMessage(message);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Update the rendering model
     * 
     * @param d
     */
    final void forwardToTab(XmlNode d)
    {
        // Unlike updateTab, this appends the items as a page would. Unknown tab names are ignored.
        MessageView tv = navigator.findTab(d.getAttribute("tab"));
        if(tv != null){
            tv.loader.applyItems(d);
        }
    }
    
    /**
     * Render the update in the specified tab.
     * @param d
     */
    public final void updateTab(XmlNode d)
    {
        // Works on any screen type. Unknown tab names are ignored.
        MessageView tv = navigator.findTab(d.getAttribute("tab"));
        if(tv != null){
            tv.loader.updateItems(d);
        }
    }
    
    /**
     * Handling user button selection & status change event in the rendering screen
     * 
     * @param cmd
     */
    public final void onCommand(Tab cmd)
    {
        DebugLog.log("MC "+cmd);
        // logout ok
        if("logout_ok".equals(cmd.getId())){
            XmppClient.goOffline();
            MainCanvas.pushScreen(new LoginScreen());
            navigator.clearTabs();
        }
        // new contact request accepted
        else if("accept".equals(cmd.getId())){
            // The current screen must be the dialog from showAddRequest, whose data is the
            // requester's address. It is read before popping, because the pop changes the current
            // screen.
            AlertScreen dialog = (AlertScreen)MainCanvas.getInstance().getCurrentScreen();
            MainCanvas.popScreen();
            // Accepting subscribes on the server and also adds the address to the local roster.
            XmppClient.addContact((String)dialog.getData());
            contacts.addToRoster(new Jid((String)dialog.getData()),null);
        }
        // new contact request denied
        else if("deny".equals(cmd.getId())){
            AlertScreen dialog = (AlertScreen)MainCanvas.getInstance().getCurrentScreen();
            MainCanvas.popScreen();
            XmppClient.denySubscription((String)dialog.getData());
        }
        // command: add.ok
        else if("add.ok".equals(cmd.getId())){
            // pop dialog
            MainCanvas.popScreen();
            // dialog is the BottomBar built by the roster "add" action. Item 0 is the nickname and
            // item 1 is the message, in the order that action added them.
            String username = ((InputField)dialog.container.getComponent(0)).getFieldValue();
            // For example, nickname "nick" gives "nick@" + XmppClient.domain.
            String jid = username+"@"+XmppClient.domain;
            String msg = ((InputField)dialog.container.getComponent(1)).getFieldValue();
            
            if(username == null || username.length() == 0)
                return;
            
            // Phase: add to authorized list
            // ask for subscription
            PresenceNode presence = new PresenceNode();
            presence.setFrom(XmppClient.account.address);
            presence.setTo(jid);
            presence.setStatus(msg);
            presence.setType("subscribe");
            XmppClient.send(presence);
            
            // phase 2: add to roster
            IqQuery q = new IqQuery("req-0", "set", "jabber:iq:roster");
            XmlNode item = q.query.createChild("item");
            item.setAttribute("jid", jid);
            XmppClient.send(q);
            // add to local roster
            contacts.addToRoster(new Jid(jid),null);
            MainCanvas.pushScreen(new AlertScreen(null,"Add Contact","Tambah pacar request telah dikirim ke: "+(new Jid(jid)).user));
            navigator.currentTab().setState(MessageView.STATE_NEW);
        }
        // command: add.cancel
        else if("add.cancel".equals(cmd.getId())){
            MainCanvas.popScreen();
        }
        // create room
        else if("room.create".equals(cmd.getId())){
            // pop dialog
            MainCanvas.popScreen();
            // Reads the create dialog: item 0 is the room name and item 1 the nickname. The room
            // JID is name + "@" + roomName.
            String name = ((InputField)dialog.container.getComponent(0)).getFieldValue();
            String jid = name+"@"+XmppClient.roomName;
            String nick = ((InputField)dialog.container.getComponent(1)).getFieldValue();
            // phase 1. presence packet
            PresenceNode presence = new PresenceNode();
            // Presence to room/nick enters the room. The tab opens without waiting for a reply.
            presence.setTo(jid+"/"+nick);
            XmppClient.send(presence);
            navigator.addChatTab(new Jid(jid));
            // we don't wait for any response
            // room config
            IqQuery iq = new IqQuery("3222","set","http://jabber.org/protocol/muc#owner");
            iq.setTo(jid);
            XmlNode x = new XmlNode("x",null,null);
            x.setAttribute("xmlns","jabber:x:data");
            x.setAttribute("type","submit");
            iq.query.addChild(x);
            XmppClient.send(iq);
        }
        // join room
        else if("room.join".equals(cmd.getId())){
            // The join dialog carries the room JID as its body value. A body of size 2 means a
            // password field was added because the room needs one.
            String jid = (String)dialog.container.getValue();
            String nick = ((InputField)dialog.container.getComponent(0)).getFieldValue();
            String password = null;
            if(dialog.container.getCount() == 2){
                password = ((InputField)dialog.container.getComponent(1)).getFieldValue();
            }
            // phase 1. presence packet
            PresenceNode presence = new PresenceNode();
            presence.setTo(jid+"/"+nick);
            // The password travels in a MUC-namespace x element inside the join presence.
            if(password != null){
                XmlNode x = new XmlNode("x",null,null);
                x.setAttribute("xmlns","http://jabber.org/protocol/muc");
                XmlNode pwd = new XmlNode("password",null,null);
                pwd.setText(password);
                x.addChild(pwd);
                presence.addChild(x);
            }
            // The dialog is popped before sending, so an error reply's alert is not popped with it.
            MainCanvas.popScreen();
            XmppClient.send(presence);
            // we don't wait for any response
        }
        // remove contact confirmation commited ok
        else if("remove.ok".equals(cmd.getId())){
            // Acts only when the confirmation dialog is on top. Its data is the contact's address.
            if(MainCanvas.getInstance().getCurrentScreen() instanceof AlertScreen){
                AlertScreen dialog = (AlertScreen)MainCanvas.getInstance().getCurrentScreen();
                String mail = (String)dialog.getData();
                MainCanvas.popScreen();
                contacts.removeContact(new Jid(mail));
                // remove contact from roster
                IqQuery q = new IqQuery("3999","set","jabber:iq:roster");
                XmlNode item = new XmlNode("item",null,null);
                item.setAttribute("subscription", "remove");
                item.setAttribute("jid", mail);
                q.query.addChild(item);
                XmppClient.send(q);
                
                // After the last contact is removed, this tab's cached page is dropped and
                // "p:contact" is requested again for it.
                if(contacts.items.size() == 0){
                    StackCache.clear(navigator.currentTab().getText());
                    navigator.currentTab().setState(MessageView.STATE_LOADING);
                    XmppClient.send(new PageQuery(navigator.currentTab().getText(),"p:contact"));
                }
            }
        }
        // open tab or call function
        else if(cmd == CommandMenu.SELECT_CMD){
            DebugLog.log("TM: "+navigator.currentTab().getText());
            // selecting contact
            if(navigator.currentTab().body.getFocused() instanceof ContactItem){
                // The synthetic Tab carries the contact's Jid as its Sv, so the recursive call
                // lands in the Sv branch below.
                Tab t = new Tab("p", "p");
                t.setSv(((ContactItem)navigator.currentTab().body.getFocused()).getJid());
                onCommand(t);
            }
            // tab menu
            else if(navigator.currentTab().menu != null)
                onCommand(navigator.currentTab().menu);
            // current selected item
            else if((navigator.currentTab().body.getFocused() instanceof ItemContainer) &&
                    (((ItemContainer)navigator.currentTab().body.getFocused()).getTitle() != null)){
                ItemContainer tag = (ItemContainer)navigator.currentTab().body.getFocused();
                Resource caller = new Resource(tag.getTitle());
                
                // compose & send the packet (only a page request gets a target tab)
                if(caller.getKind() == 2){
                    MessageView target = resolveTarget(caller);
                    DebugLog.log("ID: "+target.getText());
                    XmppClient.send(new PageQuery(target.getText(), caller.toString()));
                }
                // native call
                else if(caller.getKind() == 1)
                    handleNativeCall(caller);
            }
        }
        // remove tab
        else if(cmd == CommandMenu.TAB_CLOSE_CMD){
            navigator.removeTab(navigator.currentTab());
        }
        // back to the previous page
        else if(cmd == CommandMenu.BACK_CMD){
            navigator.currentTab().open();
        }
        // send message
        else if(cmd.getSv() != null){
            String packet = cmd.getSv().toString();
            DebugLog.log("BURL "+packet+" "+cmd.getSv().getKind());
            if(cmd.getSv().getKind() == 0){
                // compose form message
                PageQuery iq = new PageQuery();
                XmlNode q = iq.page;
                boolean isNative = false;
                Resource r = null;
                if("native".equals(cmd.getSv().segment(0))){
                    isNative = true;
                    // "f:native:verb..." calls "n:verb..." with the collected params.
                    r = new Resource("n"+packet.substring(8));
                }
                // Each field gives a parameter name from getValue and a value. Fields without a
                // name are skipped. Toggles submit "true" or "false".
                for(int i = 0; i < navigator.currentTab().body.getCount(); i++){
                    Block b = navigator.currentTab().body.getComponent(i);
                    String param = null;
                    String value = null;
                    // input field
                    if(b instanceof InputField){
                        param = (String)b.getValue();
                        value = ((InputField)b).getFieldValue();
                    }
                    // date field
                    else if(b instanceof DateField){
                        param = (String)b.getValue();
                        value = ((DateField)b).getFieldValue();
                    }
                    // dropdown
                    else if(b instanceof DropdownField){
                        param = (String)b.getValue();
                        value = ((DropdownField)b).getFieldValue();
                    }
                    // toggle
                    else if(b instanceof ToggleButton){
                        param = (String)b.getValue();
                        value = ((ToggleButton)b).isSelected() ? "true" : "false";
                    }
                    // photo field
                    else if(b instanceof PhotoField){
                        param = (String)b.getValue();
                        if(param != null)
                            value = ((PhotoField)b).getFieldValue();
                    }
                    // params
                    if(param != null){
                        if(isNative)
                            r.addParam(param, value);
                        else{
                            XmlNode f = q.createChild(param);
                            f.setText(value);
                        }
                    }
                }
                Hashtable h;
                // post array container
                if((h = navigator.currentTab().body.getProperties()) != null){
                    Enumeration enu = h.keys();
                    String key, val;
                    while(enu.hasMoreElements()){
                        key = (String)enu.nextElement();
                        val = (String)h.get(key);
                        // params
                        if(isNative)
                            r.addParam(key, val);
                        else{
                            XmlNode f = q.createChild(key);
                            f.setText(val);
                        }
                    }
                    
                }
                // native call
                if(isNative){
                    handleNativeCall(r);
                }
                // xmpp messaging
                else{
                    // prepare the return tab
                    resolveTarget(new Resource(packet));
                    iq.setTabAndUrl(navigator.currentTab().getText(), packet);
                    XmppClient.send(iq);
                }
                return;
            }
            else{
                // append the selected item's value
                if(cmd.getSv().getName().endsWith("#")){
                    if(!(navigator.currentTab().body.getFocused() instanceof ItemContainer))
                        return;
                    String value = (String)navigator.currentTab().body.getFocused().getValue();
                    if(value != null)
                        packet += value;
                }
                // send request
                if(cmd.getSv().getKind() == 2){
                    MessageView target = resolveTarget(cmd.getSv());
                    // The target of a "p:contact" request is marked as coming from "contact".
                    if("p:contact".equals(packet))
                        target.loader.setUrl("contact");
                    XmppClient.send(new PageQuery(navigator.currentTab().getText(), packet));
                }
                // do native call
                else if(cmd.getSv().getKind() == 1){
                    handleNativeCall(new Resource(packet));
                }
            }
        }
    }
    
    /**
     * Dispatches on the Resource's first value. Verbs that match no branch are ignored.
     */
    private void handleNativeCall(Resource caller)
    {
        // get parsed URL
        String cmd = caller.segment(0);
        DebugLog.log("NATV "+caller.toString());
        
        // send sms
        if("sms".equals(cmd)){
            String number = caller.getParam("sc");
            String text = caller.getParam("sms");
            // send the message, and then go online
            MultipartSmsSender sender = new MultipartSmsSender(number, text, this, caller);
            sender.start();
        }
        // logout
        else if("logout".equals(cmd)){
            // show alert
            DebugLog.log("Logout");
            // Logout only asks for confirmation; the logout_ok command does the actual going
            // offline.
            AlertScreen dialog = new AlertScreen(ResourceLoader.getIcon("attention"), "Logout", "contac person add aja nik aku example_user !");
            dialog.setListener(this);
            dialog.menu.clearItems();
            dialog.menu.setRightCommand(new Tab("logout_ok", "OK"));
            dialog.menu.setLeftCommand(new Tab("CONF_BACK", "Cancel"));
            MainCanvas.pushScreen(dialog);
        }
        // add contact / new chat
        else if("chat".equals(cmd)){
            String mail = caller.getParam("jid");
            // Without a jid param, the address is the name param plus "@" and the domain.
            if(mail == null)
                mail = caller.getParam("name")+"@"+XmppClient.domain;
            navigator.addChatTab(new Jid(mail));
        }
        // roster management
        else if("roster".equals(cmd)){
            // add contact
            String action = caller.segment(1);
            if("add".equals(action)){
                String mail = caller.getParam("jid");
                String user = null;
                if(mail != null){
                    Jid d = new Jid(mail);
                    user = d.user;
                }
                // check for nickname
                else
                    user = caller.getParam("name");
                
                // check for validity
                if(user != null && contacts.findByJid(user+"@"+XmppClient.domain) != null){
                    MainCanvas.pushScreen(new AlertScreen(null,"Add Contact","Nickname ini sudah ada di tong sampah"));
                    return;
                }
                
                // render xform-like dialog
                dialog = new BottomBar(null, "Tambah Pacar");
                InputField name = new InputField("Nickname teman:", user, null, null, 127, "any");
                // change intent
                if(user != null)
                    name.setEditable(false);
                // Field order must match what add.ok reads: item 0 nickname, item 1 message.
                dialog.container.add(name);
                dialog.container.add(new InputField("Pesan:", null, null, null, 127, "any"));
                dialog.menu.setListener(this);
                dialog.menu.addOption("OK", "add.ok");
                dialog.menu.setRightCommand("Cancel", "add.cancel");
                MainCanvas.pushScreen(dialog);
            }
            // remove contact
            else if("delete".equals(action)){
                String mail = caller.getParam("jid");
                if(mail == null)
                    mail = caller.getParam("name")+"@"+XmppClient.domain;
                AlertScreen dlg = new AlertScreen(null,"Contact", "Kamu yakin mau pacaran ma dia "+(new Jid(mail)).user+" dari tong sampah?");
                dlg.setListener(this);
                dlg.menu.clearItems();
                dlg.menu.setRightCommand("Back","CONF_BACK");
                dlg.menu.addOption("OK", "remove.ok");
                // The address is kept as dialog data; remove.ok reads it back from the top
                // screen.
                dlg.setData(mail);
                MainCanvas.pushScreen(dlg);
            }
        }
        // launch platform browser
        else if("platform".equals(cmd)){
            MainCanvas.openUrl(caller.getParam("url"));
        }
        // sound setting screen
        else if("sound".equals(cmd)){
            navigator.currentTab().setState(MessageView.STATE_COMPLETE);
            // The volume stays 50 when the stored "vol" value does not parse as an integer.
            int level = 50;
            try{
                level = Integer.parseInt(PrefStore.getString("vol"));
            } catch (NumberFormatException e){
            }
            MainCanvas.pushScreen(new SoundSettingScreen(this.navigator, level));
        }
        // room actions
        else if("room".equals(cmd)){
            String act = caller.segment(1);
            // create new chat room
            if("create".equals(act)){
                dialog = new BottomBar(ResourceLoader.getIcon("peoples"), "Buat Room");
                // Field order must match room.create: item 0 room name, item 1 nickname.
                dialog.container.add(new InputField("Nama room:", null, null, null, 127, "any"));
                dialog.container.add(new InputField("Nickname:", null, null, null, 127, "any"));
                dialog.container.add(new ToggleButton("Gunakan password?", false));
                dialog.container.add(new InputField("Password", null, null, null, 127, "any"));
                dialog.menu.setListener(this);
                dialog.menu.addOption("Buat", "room.create");
                dialog.menu.setRightCommand("Cancel", "add.cancel");
                MainCanvas.pushScreen(dialog);
            }
            else if("join".equals(act)){
                System.err.println("here");
                String jid = caller.getParam("room");
                String pass = caller.getParam("pass");
                boolean mustHavePass = false;
                if(pass != null && "true".equals(pass))
                    mustHavePass = true;
                dialog = new BottomBar(ResourceLoader.getIcon("peoples"), "Join Room");
                dialog.container.add(new InputField("Nickname:", null, null, null, 127, "any"));
                // The room JID is kept as the body value, where room.join reads it back.
                dialog.container.setValue(jid);
                // The password field is added only when pass is "true", which makes the body size
                // 2 as room.join expects.
                if(mustHavePass)
                    dialog.container.add(new InputField("Password", null, null, null, 127, "any"));
                dialog.menu.setListener(this);
                dialog.menu.addOption("Join", "room.join");
                dialog.menu.setRightCommand("Cancel", "add.cancel");
                MainCanvas.pushScreen(dialog);
            }
        }
    }
    
    /**
     * Pick the tab that receives the packet result: the current tab when it is
     * an extra tab or the request is a plain "online" call, otherwise a new tab.
     * The chosen tab is marked busy.
     */
    private MessageView resolveTarget(Resource caller)
    {
        // For example, first value "online" with a null second value reuses the current tab. Other
        // Resources, outside an extra tab, get a new tab.
        boolean useExistingTab = (navigator.isExtraTab(navigator.currentTab().getText())) || ("online".equals(caller.segment(0)) && caller.segment(1) == null);
        MessageView target = (useExistingTab ? navigator.currentTab() : navigator.addTab(true));
        target.setState(MessageView.STATE_LOADING);
        return target;
    }
    
    public final void onSelect(Resource caller)
    {
        MainCanvas.pushScreen(new AlertScreen(ResourceLoader.getIcon("attention"), "Info", "SMS Terkirim"));
        // The burl part at index 1 (e.g. "online" in n:sms:online#sc:..#sms:..) is requested with an
        // empty tab name after the SMS alert is shown.
        String onlineMode = caller.segment(1);
        XmppClient.send(new PageQuery("", onlineMode));
    }
    
    public final void showAddRequest(String nickname, String mail, String message){
        String msg = nickname+" mau menambahkan kamu ke tong sampah.";
        // The optional message is appended on its own line only when it is non-empty.
        if(message != null && !"".equals(message))
            msg += "\nPesan: "+message;
        AlertScreen dialog = new AlertScreen(ResourceLoader.getIcon("idcard"),"Add Contact",msg);
        // The requester's address is stored so accept and deny can read it from the current
        // screen.
        dialog.setData(mail);
        dialog.menu.setListener(this);
        dialog.menu.clearItems();
        dialog.menu.setRightCommand("Tampol", "deny");
        dialog.menu.addOption("Cium", "accept");
        MainCanvas.pushScreen(dialog);
    }
}
