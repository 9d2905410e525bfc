package unnamed;

/**
 * Dialog with a volume slider. OK applies the volume; the other command goes back.
 */
public final class SoundSettingScreen extends DialogScreen implements ChatOwner {
	private Widget returnScreen;
	private VolumeSlider soundOption;

	public SoundSettingScreen(Widget returnScreen, int volume) {
		super("Sound Setting", false);
		this.returnScreen = returnScreen;
		this.soundOption = new VolumeSlider(volume);
		this.menu.add(this.soundOption);
		ButtonBlock okButton = new ButtonBlock("ok", "Set Sound");
		this.menu.add(okButton);
		this.menu.scrollBar.setListener(this);
		this.menu.scrollBar.setRightCommand(CommandMenu.OK_CMD);
		this.menu.scrollBar.addItem(CommandMenu.TAB_CLOSE_CMD);
	}

	/**
	 * OK sets the volume, keeps it in the "vol" setting and keeps the dialog open. Any other
	 * command pushes the return screen, if one was given.
	 */
	public final void onCommand(Tab command) {
		if (command == CommandMenu.OK_CMD) {
			SoundPlayer.getInstance().setVolume(this.soundOption.getVolume());
			PrefStore.putString("vol", String.valueOf(this.soundOption.getVolume()));
		} else if (this.returnScreen != null) {
			MainCanvas.pushScreen(this.returnScreen);
		}

	}
}
