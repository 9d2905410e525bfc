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
		this.menu.addItem(this.soundOption);
		TextButton okButton = new TextButton("ok", "Set Sound");
		this.menu.addItem(okButton);
		this.menu.subSelected.setListener(this);
		this.menu.subSelected.setRightCommand(CommandMenu.OK_CMD);
		this.menu.subSelected.addItem(CommandMenu.TAB_CLOSE_CMD);
	}

	/**
	 * OK sets the volume and keeps the dialog open. Any other command pushes the return screen, if
	 * one was given.
	 */
	public final void onCommand(Tab command) {
		if (command == CommandMenu.OK_CMD) {
			SoundPlayer.getInstance().setVolume(this.soundOption.getValue2());
		} else if (this.returnScreen != null) {
			MainCanvas.pushScreen(this.returnScreen);
		}

	}
}
