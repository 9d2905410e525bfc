/*
 * Builds the login screen: credential fields, a remember toggle, a login button and a list of
 * actions, each tagged with a string id that onCommand switches on. Login checks the fields, saves
 * them to the preference store and starts a client connection with the entered account. The other
 * actions open small dialog screens or send fixed SMS texts through SmsSender. Each dialog is kept
 * in the dialog field and sends its commands back here, where the entered values are read from the
 * dialog's first components.
 */
package unnamed;

import id.wind.buzzme.ResourceLoader;

public final class LoginScreen extends DialogScreen implements ChatOwner {
	private InputField usernameField;
	private InputField passwordField;
	private InputField msisdnField;
	private DialogScreen dialog;

	public LoginScreen() {
		super(Strings.get("login"), true);
		CommandMenu bb = menu.scrollBar;
		bb.setRightCommand(Strings.get("exit"), "exit");
		bb.setListener(this);
		String username = PrefStore.getString("username");
		String password = PrefStore.getString("password");
		String number = PrefStore.getString("msisdn");
		usernameField = new InputField(Strings.get("username") + ":",
				username, Strings.get("username.init"), Strings
						.get("username.warn"), 127,
				"any");
		passwordField = new InputField(Strings.get("password") + ":",
				password, Strings.get("password.init"), null,
				127, "psw");
		msisdnField = new InputField(Strings.get("msisdn") + ":",
				number, null, null, 127,
				"phn");
		// Menu order matters: login() reads component 2 as the remember toggle, so no item may be
		// inserted before it.
		menu.add(usernameField);
		menu.add(passwordField);
		menu.add(new ToggleButton(Strings.get("remember"), true));
		ButtonBlock loginBtn = new ButtonBlock("login", "Login");
		menu.add(loginBtn);
		ItemContainer reg = new ItemContainer(ResourceLoader
				.getIcon("flag.green"), Strings.get("register"));
		// The user data becomes the item's value, which the select branch of onCommand matches to
		// pick the action.
		reg.setUserData("reg");
		menu.add(reg);
		ItemContainer activate = new ItemContainer(ResourceLoader.getIcon("key"),
				Strings.get("login.activation"));
		activate.setUserData("act");
		menu.add(activate);
		ItemContainer invite = new ItemContainer(ResourceLoader.getIcon("good"),
				"Invite");
		invite.setUserData("inv");
		menu.add(invite);
		ItemContainer unreg = new ItemContainer(ResourceLoader
				.getIcon("stop"), "Unregister");
		unreg.setUserData("unreg");
		menu.add(unreg);
		ItemContainer help = new ItemContainer(ResourceLoader
				.getIcon("help"), "Help");
		help.setUserData("help");
		menu.add(help);
		ItemContainer change = new ItemContainer(ResourceLoader
				.getIcon("idcard"), "Ubah Nomor Handphone");
		change.setUserData("change");
		menu.add(change);
		ItemContainer extend = new ItemContainer(ResourceLoader
				.getIcon("alarm"), "Perpanjang");
		extend.setUserData("ext");
		menu.add(extend);
		menu.scrollBar.addOption("Login", "login");
		menu.scrollBar.setListener(this);
	}

	public final void onCommand(Tab cmd) {
		String id = cmd.getId();
		DebugLog.log("Command: " + cmd);
		if ("exit".equals(id)) {
			MainCanvas.quit();
			return;
		}
		if ("sms.reg".equals(cmd.getId())) {
			// The alert is popped before sending, so the sender's result alert stays on top.
			MainCanvas.popScreen();
			// Recipient and message text are read from the stored sc and sms preferences at send
			// time.
			new SmsSender(PrefStore.getString("sc"), PrefStore
					.getString("sms"), 0, this).start();
			return;
		}
		if ("login".equals(cmd.getId())) {
			login();
			return;
		}
		if ("fback".equals(cmd.getId())) {
			MainCanvas.pushScreen(this);
			return;
		}
		if ("act1".equals(cmd.getId())) {
			String to = "838";
			String prefix = "HOTCHATACTIVATION";
			// Reads the username and password fields of the dialog built by openDialog(1). The
			// dialog field must still hold that dialog, because components 0 and 1 are cast to
			// InputField.
			String uid = ((InputField) dialog.menu
					.getComponent(0)).getFieldValue();
			String pass = ((InputField) dialog.menu
					.getComponent(1)).getFieldValue();
			new SmsSender(to, prefix + " " + uid + " " + pass,
					1, this).start();
			return;
		}
		if ("act2".equals(cmd.getId())) {
			String to = "838";
			String prefix = "REGMSISDN";
			// Uses the same dialog layout as act1, but the second field's value is sent as the
			// phone part of the message.
			String uid = ((InputField) dialog.menu
					.getComponent(0)).getFieldValue();
			String phone = ((InputField) dialog.menu
					.getComponent(1)).getFieldValue();
			new SmsSender(to, prefix + " " + uid + " " + phone,
					4, this).start();
			return;
		}
		if ("inv.act".equals(cmd.getId())) {
			String to = "838";
			String prefix = "HOTCHATINVITE";
			String phone = ((InputField) dialog.menu
					.getComponent(0)).getFieldValue();
			new SmsSender(to, prefix + " " + phone,
					3, this).start();
			return;
		}
		if ("unreg".equals(cmd.getId())) {
			String to = "838";
			String prefix = "UNREG";
			new SmsSender(to, prefix + " HOTCHAT", 3,
					this).start();
			return;
		}
		if ("act4".equals(cmd.getId())) {
			String to = "9386";
			String prefix = "BUZZME EXP";
			String uid = ((InputField) dialog.menu
					.getComponent(0)).getFieldValue();
			String pass = ((InputField) dialog.menu
					.getComponent(1)).getFieldValue();
			new SmsSender(to, prefix + " " + uid + " " + pass,
					4, this).start();
			return;
		}
		// A select from the list: a focused button means login; otherwise the focused item's user
		// data string picks the action.
		if (cmd == CommandMenu.SELECT_CMD) {
			if (menu.getFocused() instanceof ButtonBlock) {
				login();
				return;
			}
			String type = (String) menu.getFocused().getValue();
			if ("reg".equals(type)) {
				MainCanvas.pushScreen(new RegisterForm(this));
				return;
			}
			if ("act".equals(type)) {
				openDialog(1);
				return;
			}
			if ("inv".equals(type)) {
				// Built inline rather than through openDialog because it has a single phone field
				// plus a text label; its OK option sends inv.act.
				dialog = new DialogScreen(Strings.get("login.invite"), true);
				InputField phone = new InputField(Strings.get("invite.to") + ":", "", null, null,
						127, "phn");
				dialog.menu.add(phone);
				dialog.menu.addLabel(Strings.get("invite.content"));
				dialog.menu.scrollBar.addOption(Strings.get("ok"), "inv.act");
				dialog.menu.scrollBar.setRightCommand(Strings.get("back"), "fback");
				dialog.menu.scrollBar.setListener(this);
				MainCanvas.pushScreen(dialog);
				return;
			}
			if ("change".equals(type)) {
				openDialog(2);
				return;
			}
			if ("unreg".equals(type)) {
				// Asks for confirmation first. The alert's options are replaced so that its Unreg
				// choice sends the unreg id back to this screen.
				AlertScreen atts = new AlertScreen(ResourceLoader.getIcon("attention"),
					"Unregister", "Apakah kamu yakin mau berhenti dari layanan ini?");
				atts.setListener(this);
				atts.menu.clearItems();
				atts.menu.setRightCommand("Cancel", "CONF_BACK");
				atts.menu.addOption("Unreg", "unreg");
				MainCanvas.pushScreen(atts);
				return;
			}
			if ("ext".equals(type)) {
				openDialog(4);
				return;
			}
			if ("help".equals(type)) {
				new HelpScreen(this);
				return;
			}
		}
	}

	private void login() {
		// Values are read fresh from the fields. Validation stops at the first failure and shows
		// an alert without saving anything.
		String username = usernameField.getFieldValue();
		String password = passwordField.getFieldValue();
		String number = msisdnField.getFieldValue();
		boolean b = ((ToggleButton) menu.getComponent(2))
				.isSelected();
		if (username == null || "".equals(username)) {
			MainCanvas.pushScreen(new AlertScreen(null, "Login Error",
					"Username tidak boleh kosong"));
			return;
		}
		if (password == null || "".equals(password)) {
			MainCanvas.pushScreen(new AlertScreen(null, "Login Error",
					"Password tidak boleh kosong"));
			return;
		}
		// Accepts only ASCII letters, digits and underscore: john_2 passes, while john.d fails on
		// the dot.
		boolean alfaNumeric = true;
		for (int i = 0; i < username.length(); i++) {
			char c = username.charAt(i);
			boolean b2 = (c >= 'a' && c <= 'z') | (c >= 'A' && c <= 'Z');
			boolean b3 = b2 | (c >= '0' && c <= '9');
			alfaNumeric &= b3 | c == '_';
		}
		if (!alfaNumeric) {
			MainCanvas.pushScreen(new AlertScreen(null, "Error", "Username hanya boleh dengan huruf, angka dan garis bawah"));
			return;
		}
		// Username and password are stored whether or not the remember toggle is on; only the
		// toggle's state is saved, as true or false.
		if (username != null) {
			PrefStore.putString("username", username);
		}
		if (password != null) {
			PrefStore.putString("password", password);
		}
		PrefStore.putString("remember", b ? "true" : "false");
		if (number != null) {
			PrefStore.putString("msisdn", number);
		}
		// Account and password are set on the client class before a new client instance connects.
		id.wind.buzzme.XmppClient.account = new id.wind.buzzme.Jid(username,
				id.wind.buzzme.XmppClient.domain, "chat.example");
		id.wind.buzzme.XmppClient.password = password;
		new id.wind.buzzme.XmppClient().connect();
	}

	/**
	 * Builds a two-field dialog titled by pt and gives its OK option the id act plus pt, so pt 1
	 * yields act1 in onCommand. Any pt outside 1 to 3 gets the default title.
	 */
	private void openDialog(int pt) {
		String title;
		switch (pt) {
		case 1:
			title = "Aktivasi";
			break;
		case 2:
			title = "Ubah Nomor Handphone";
			break;
		case 3:
			title = "Unregister";
			break;
		default:
			title = "Perpanjang";
		}
		dialog = new DialogScreen(title, true);
		InputField username = new InputField(Strings
				.get("username") + ":", PrefStore
				.getString("username"), Strings.get("username.init"),
				Strings.get("username.warn"), 127,
				"any");
		InputField password = new InputField(Strings
				.get("password") + ":", "", Strings.get("password.init"),
				null, 127, "any");
		// Only the username field gets validation mode 1. It starts with the saved username, and
		// the password field starts empty.
		username.setValidationMode(1);
		dialog.menu.add(username);
		dialog.menu.add(password);
		dialog.menu.scrollBar.addOption(Strings.get("ok"), "act" + pt);
		dialog.menu.scrollBar.setRightCommand(Strings.get("back"), "fback");
		dialog.menu.scrollBar.setListener(this);
		MainCanvas.pushScreen(dialog);
	}
}
