package com.telmerex.net.imusic.element;

import java.util.List;

/**
 * A dialog the server asks the client to show: a title, a message and its buttons. A button's
 * action is handed to the caller when it is pressed (for example "msg://{...}").
 */
public class DialogElement {
	public String title;
	public String message;
	public List<Button> buttons;

	public static class Button {
		public String text;
		public String action;
	}
}
