/*
 * Lays out a set of IconLabels on a circle around a settable centre and shows a change of
 * selection as a turn. Every selection by key, pointer, next or prev goes through turnBy. turnBy
 * switches the Container's selection at once but stores the angle still to cover in _turnLeft.
 * layoutRows offsets every icon by that angle, and think shrinks it frame by frame until the new
 * selection reaches the top. Labels fetch their sprite through getSheet, so all labels share the
 * wheel's two sheets. Until setIconMenu runs the wheel has no icons and draws nothing.
 */
package com.lannolor.motor.menu;

import com.lannolor.agave.menu.Cell;
import com.lannolor.agave.menu.Container;
import com.lannolor.agave.menu.Row;
import com.lannolor.agave.ui.GraphicFont;
import com.lannolor.agave.ui.Sprite;
import com.lannolor.motor.GameLogic;
import com.lannolor.motor.Resources;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * WorldMap's race-type wheel: a menu Container whose rows are IconLabels standing evenly on a
 * circle, the selected one at the top (centerY - radius) in its selected (big) look, the others
 * in their normal (small) look. A new selection turns the wheel over a few frames of think();
 * keys are ignored while it turns. Sheet 0 is image IKONYMINI (39x39, the normal look), sheet 1
 * IKONYDUZE (80x80, the selected look).
 */
public class IconContainer extends Container
{
	/** Frames a turn by one icon takes. */
	private static final int TURN_FRAMES = 4;

	/**
	 * Indexed 0 and 1 as getSheet is called; shared by every label, each of which sets its own
	 * frame and position before painting.
	 */
	private final Sprite[] _sheets = new Sprite[2];
	/**
	 * Empty until setIconMenu, so the loops and length checks see zero icons instead of null.
	 */
	private IconLabel[] _labels = new IconLabel[0];
	/**
	 * Indexed like _labels by getSelectedItemName, so it needs at least as many entries as there
	 * are labels.
	 */
	private String[] _names = new String[0];
	private int _radius;
	private int _centerX;
	private int _centerY;
	/** Degrees the wheel still has to turn to bring the selection to the top; 0 when still. */
	private double _turnLeft;

	/** See Container(width, height, imageId); the wheel's place is set by setCenterPosition. */
	public IconContainer(int width, int height, int imageId)
	{
		super(width, height, imageId);
	}

	/**
	 * Takes the two icon sheets. The sheets are fixed (IKONYMINI and IKONYDUZE); the argument,
	 * the id WorldMap passes, is not used.
	 */
	public void loadGraphics(int imageId)
	{
		_sheets[0] = GameLogic.loadSprite(Resources.IKONYMINI);
		_sheets[1] = GameLogic.loadSprite(Resources.IKONYDUZE);
	}

	/** Drops the two icon sheets (the argument is not used, as in loadGraphics). */
	public void disposeGraphics(int imageId)
	{
		_sheets[0] = null;
		_sheets[1] = null;
	}

	/**
	 * Makes the wheel: one row per label, the first selected.
	 *
	 * @param labels the icons, in wheel order
	 * @param radius distance of the icons' centres from the wheel's centre
	 * @param names the labels' names (getSelectedItemName)
	 * @param title the menu's title; WorldMap draws its own title bar, so it is not drawn here
	 * @param anchor the title's anchor (not used, as the title)
	 * @param font the title's font (not used)
	 * @param graphicFont the title's bitmap font (not used)
	 * @param style the maker's menu style (not used)
	 */
	public void setIconMenu(IconLabel[] labels, int radius, String[] names, String title, int anchor, Font font, GraphicFont graphicFont, int style)
	{
		_labels = labels;
		_names = names;
		_radius = radius;
		Row[] rows = new Row[labels.length];
		for (int i = 0; i < labels.length; i++)
		{
			// Attached before the rows are built, so each label can already size itself from the
			// wheel's sheets.
			labels[i].attach(this);
			rows[i] = new Row(getWidth(), new Cell[] { labels[i] });
		}
		setRows(rows, 2);
	}

	/** Forgets what the previous menu left: the wheel stands still, on the first icon. */
	public void clearPrevMenu()
	{
		_turnLeft = 0;
		reset();
		layoutRows();
	}

	/** Puts the wheel's centre at (x, y). */
	public void setCenterPosition(int x, int y)
	{
		_centerX = x;
		_centerY = y;
		// Re-places every icon at once, so pointer hits and the next draw use the new centre.
		layoutRows();
	}

	public int getRadius()
	{
		return _radius;
	}

	public int getCenterY()
	{
		return _centerY;
	}

	/** Whether the wheel is turning to a new selection. */
	public boolean isMenuChanging()
	{
		return _turnLeft != 0;
	}

	/** Whether the wheel stands still, so the selection can be confirmed or changed by keys. */
	public boolean canChangeMenu()
	{
		return !isMenuChanging();
	}

	/** The selected icon's name. */
	public String getSelectedItemName()
	{
		return _names[getSelectedIndex()];
	}

	/** Whether (x, y) is on the selected icon. */
	public boolean isSelIconUnderPointer(int x, int y)
	{
		if (_labels.length == 0)
		{
			return false;
		}
		return isOn(_labels[getSelectedIndex()], x, y);
	}

	/** Selects an icon at once, without turning. */
	public void setSelected(int index)
	{
		super.setSelected(index);
		// A direct selection drops any turn still left, so the chosen icon lands at the top in the
		// same call.
		_turnLeft = 0;
		layoutRows();
	}

	/** Turns to the next icon (after the last comes the first). */
	public void next()
	{
		turnBy(1);
	}

	/** Turns to the previous icon (before the first comes the last). */
	public void prev()
	{
		turnBy(-1);
	}

	/** 85, 88, 9, 11 select the previous icon; 87, 86, 13, 15 the next; ignored while turning. */
	public void keyPressed(int keyCode)
	{
		if (isMenuChanging())
		{
			return;
		}
		switch (keyCode)
		{
			case 85:
			case 88:
			case 9:
			case 11:
				prev();
				break;
			case 87:
			case 86:
			case 13:
			case 15:
				next();
				break;
			default:
				break;
		}
	}

	/** A press on an icon other than the selected one turns the wheel to it (the shorter way). */
	public void pointerPressed(int x, int y)
	{
		int selected = getSelectedIndex();
		// A press on the selected icon, or on an empty wheel, changes nothing. Unlike keys,
		// presses are taken even while the wheel turns, and turnBy adds to the turn left.
		if (_labels.length == 0 || isOn(_labels[selected], x, y))
		{
			return;
		}
		for (int i = 0; i < _labels.length; i++)
		{
			if (isOn(_labels[i], x, y))
			{
				// steps is the forward distance from the selection to the pressed icon; past half
				// the wheel the backward way is shorter. With 5 icons, 0 selected and icon 4
				// pressed: (4 - 0 + 5) % 5 = 4 > 2, so steps = -1. With 4 icons and icon 2
				// pressed, 2 is not over 2, so a tie turns forward.
				int steps = (i - selected + _labels.length) % _labels.length;
				if (steps > _labels.length / 2)
				{
					steps -= _labels.length;
				}
				turnBy(steps);
				return;
			}
		}
	}

	/** The wheel does not scroll: drags and releases do nothing. */
	public void pointerDragged(int x, int y)
	{
	}

	/** The wheel does not scroll: drags and releases do nothing. */
	public void pointerReleased(int x, int y)
	{
	}

	/** Per frame: turns the wheel one step nearer to the selection. */
	public void think()
	{
		if (_turnLeft != 0 && _labels.length > 0)
		{
			// One icon's angle split into TURN_FRAMES parts. With 4 icons, 360 / 4 / 4 = 22.5
			// degrees, so a 90-degree turn goes 67.5, 45, 22.5 and then 0 on the fourth call. A
			// remainder no larger than a step is set to zero instead of overshooting.
			double step = 360.0 / _labels.length / TURN_FRAMES;
			if (Math.abs(_turnLeft) <= step)
			{
				_turnLeft = 0;
			}
			else
			{
				_turnLeft -= Math.signum(_turnLeft) * step;
			}
		}
		// Re-places the icons every frame so they follow the angle just reduced.
		layoutRows();
	}

	/** Draws the icons, the selected one last (on top). */
	public void draw(Graphics g)
	{
		// Lays out first so the boxes match the current angle before painting.
		layoutRows();
		int selected = getSelectedIndex();
		for (int i = 0; i < _labels.length; i++)
		{
			if (i != selected)
			{
				paintLabel(g, _labels[i]);
			}
		}
		if (_labels.length > 0)
		{
			paintLabel(g, _labels[selected]);
		}
	}

	/** Places the icons on the circle instead of stacking rows. */
	protected void layoutRows()
	{
		int count = _labels.length;
		int selected = getSelectedIndex();
		for (int i = 0; i < count; i++)
		{
			// Clockwise from the top; the selection sits at _turnLeft until the turn ends.
			double angle = Math.toRadians((i - selected) * 360.0 / count + _turnLeft);
			// Screen y grows downwards, so subtracting the cosine puts angle 0 above the centre
			// and 90 degrees to its right. With radius 68 and centre (160, 200), the selection at
			// rest sits at (160, 132).
			int x = _centerX + (int) Math.round(_radius * Math.sin(angle));
			int y = _centerY - (int) Math.round(_radius * Math.cos(angle));
			// The selected flag picks the label's look and with it the size of its box.
			_labels[i].place(x, y, i == selected);
		}
	}

	/** Sheet 0 (small icons) or 1 (big icons); loaded on demand when drawn before loadGraphics. */
	Sprite getSheet(int sheet)
	{
		// Loaded lazily, so labels can measure and paint before loadGraphics or after
		// disposeGraphics; sheet must be 0 or 1.
		if (_sheets[sheet] == null)
		{
			_sheets[sheet] = GameLogic.loadSprite(sheet == 0 ? Resources.IKONYMINI : Resources.IKONYDUZE);
		}
		return _sheets[sheet];
	}

	/** Selects the icon steps away (wrapping) and lets the wheel turn there from where it stands. */
	private void turnBy(int steps)
	{
		int count = _labels.length;
		if (count == 0 || steps == 0)
		{
			return;
		}
		// The double modulo keeps the index in 0..count-1 for negative steps. With 0 selected,
		// steps -1 and count 4: (-1 % 4 + 4) % 4 = 3.
		int index = ((getSelectedIndex() + steps) % count + count) % count;
		// The angle adds to what is left of a running turn, so after the selection changes,
		// layoutRows puts the icons exactly where they stood and the wheel turns on from there.
		// With 0 of 4 selected, next makes 1 the selection, and it gets angle (1 - 1) * 90 + 90 =
		// 90, its old place.
		double turnLeft = _turnLeft + steps * 360.0 / count;
		// Container's setSelected is called rather than the override, which would zero the turn
		// and lay out again.
		super.setSelected(index);
		_turnLeft = turnLeft;
		layoutRows();
	}

	private void paintLabel(Graphics g, IconLabel label)
	{
		// State 2 is what IconLabel.paint treats as the selected look; IconLabel.paint does not
		// use the colour.
		label.paint(g, 0xffffff, label.isSelectedLook() ? 2 : 1);
	}

	private static boolean isOn(IconLabel label, int x, int y)
	{
		// Half-open box: the right and bottom edges are outside, so two icons that only touch
		// never both match one point.
		return x >= label.getX() && x < label.getX() + label.getWidth() && y >= label.getY() && y < label.getY() + label.getHeight();
	}
}
