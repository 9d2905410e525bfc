/*
 * Registration dialog with username, password and confirmation fields and two gender toggle
 * buttons. Any command other than back builds a GET URL for the register plugin on
 * XmppClient.domain port 9090, shows a loading screen and starts an HttpPageLoader with this form
 * as its owner. The result arrives in handleStanza. An error reply puts the form back under an
 * alert. A success reply stores the credentials and the reply's sms, sc and text values in
 * PrefStore, then returns to the login screen with an alert whose listener is that screen. update
 * handles a network failure by showing the form again with an error alert.
 */
package unnamed;

import id.wind.buzzme.XmppClient;

import java.io.UnsupportedEncodingException;

public final class RegisterForm extends DialogScreen implements ChatOwner {
	private InputField username;
	private InputField password;
	private InputField passwordRepeat;
	private Dispatcher gender;
	private LoginScreen parent;
	
	public RegisterForm(LoginScreen parent) {
		super("Register", true);
		this.parent = parent;
		username = new InputField(Strings.get("username")
						+ ":", "", Strings.get("username.init"), 
						Strings.get("username.warn"), 
						65, "any");
		password = new InputField(Strings.get("password")
						+ ":", "", null, null, 
						127, "psw");
		passwordRepeat = new InputField(Strings.get("password.confirm")
						+ ":", "", null, null, 
						127, "psw");

		
		menu.add(username);
		menu.add(password);
		menu.add(passwordRepeat);
		
		// Both toggle buttons are dispatched through one Dispatcher built on the same menu as the
		// input fields.
		gender = new Dispatcher(menu);
		gender.dispatch(new ToggleButton(Strings.get("male"), true));
		gender.dispatch(new ToggleButton(Strings.get("female"), false));
		
		menu.scrollBar.setListener(this);
		menu.scrollBar.setRightCommand(Strings.get("back"), "back");
		menu.scrollBar.addOption(Strings.get("ok"), "reg_ok");
	}

	public final void onCommand(Tab command) {
		// Back opens a fresh LoginScreen rather than the stored parent; every other command is
		// treated as a submit.
		if ("back".equals(command.getId())) {
			MainCanvas.pushScreen(new LoginScreen());
			return;
		}
		
		String url;
		// Each field value is percent-encoded before it is appended, so characters such as & or
		// spaces cannot break the query string.
		url = "http://"
				+ XmppClient.domain + ":9090/plugins/buzz/register";
		url +=  "?" + "username=" + encode(username.getFieldValue());
		url +=  "&" + "name=";
		url +=  "&" + "pasw=" + encode(password.getFieldValue());
		url +=  "&" + "paswrepeat=" + encode(passwordRepeat.getFieldValue());
		url +=  "&" + "appg=" + 1;
		// The loading screen stays until handleStanza or update pushes another screen.
		MainCanvas.pushScreen(new LoadingScreen());
		
		new HttpPageLoader(url, this);
	}

	// percent-encodes a query parameter value as UTF-8
	private static String encode(String value) {
		// String.valueOf turns a null field value into the text "null", so getBytes never runs on
		// null.
		value = String.valueOf(value);
		byte[] bytes;
		try {
			bytes = value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default encoding if UTF-8 is not supported.
			bytes = value.getBytes();
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xff maps signed bytes to 0..255; without it, bytes of non-ASCII UTF-8
			// characters would be negative.
			int c = bytes[i] & 0xff;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || c == '-' || c == '_'
					|| c == '.' || c == '*') {
				sb.append((char) c);
			} else {
				sb.append('%');
				// OR-ing with 0x100 forces three hex digits, and the first one is dropped to leave
				// two. A space (0x20) becomes 120, then 20, giving %20. A value of 0x0A becomes
				// %0A.
				sb.append(Integer.toHexString(0x100 | c).substring(1)
						.toUpperCase());
			}
		}
		return sb.toString();
	}

	public final void handleStanza(XmlNode result) {
		if ("error".equals(result.getAttribute("type"))) {
			// The form is pushed back first so that it lies under the error alert.
			MainCanvas.pushScreen(this);
			MainCanvas.pushScreen(new AlertScreen(null, "Registration", 
					result.getText()));
			
			return;
		}

		PrefStore.putString("username", username.getFieldValue());
		PrefStore.putString("password", password.getFieldValue());
		PrefStore.putString("sms", result.getAttribute("sms"));
		PrefStore.putString("sc", result.getAttribute("sc"));
		PrefStore.putString("reg.msg", result.getText());
		
		// The login screen is pushed before the overlay so that the overlay appears on top of it.
		MainCanvas.pushScreen(parent);
		AlertScreen overlay = new AlertScreen(null, "Registration",
				result.getText());
		overlay.menu.clearItems();
		overlay.menu.setLeftCommand("sms.reg", "OK");
		// The overlay's menu is cleared and given a single left command, with the login screen as
		// listener, so that screen handles the dismissal.
		overlay.setListener(parent);
		MainCanvas.pushScreen(overlay);
	}

	public final void update() {
		MainCanvas.pushScreen(this);
		MainCanvas.pushScreen(new AlertScreen(null, "Registration",
				"Error mengakses jaringan internet"));
	}



}
