/*
 * Runs a paged power-up shop screen. A header shows the credit balance and the page digits, and
 * below it a list shows up to three power-ups per page. While a question or message is open, a
 * prompt panel is drawn in place of the list. setGameType must run first to pick the type list and
 * page count, and loadGraphics must run before init, because building a page reads the background
 * tile height. Selecting an item either deducts its price and queues its type, or, when credits
 * are short, opens an SMS credit prompt. The queued types wait in _powerupsBought until
 * applyTimeBonuses or applyPowerups hands them to the game template.
 */
package com.lannolor.motor;

import com.lannolor.agave.menu.Cell;
import com.lannolor.agave.menu.Container;
import com.lannolor.agave.menu.ImageLabel;
import com.lannolor.agave.menu.Row;
import com.lannolor.agave.menu.TextLabel;
import com.lannolor.agave.ui.GraphicFont;
import com.lannolor.agave.ui.Sprite;
import com.lannolor.agave.utils.Vector;
import com.lannolor.motor.stage.PowerUp;
import com.lannolor.physics2d.Engine;
import com.lannolor.physics2d.Point2D;
import com.lannolor.physics2d.Vector2D;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Workshop
{
	/**
	 * Power-up type ids offered per mode, in display order. Each id indexes the eight-entry frame,
	 * price, name and description arrays.
	 */
	private final int[] POWER_UP_TYPES_RACE        = { 0, 1, 4, 5, 2, 7 };
	private final int[] POWER_UP_TYPES_DEATHMATCH  = { 0, 1, 4, 5, 6, 2, 7 };
	/**
	 * Time attack shares the deathmatch array itself, so both modes always offer the same seven
	 * types.
	 */
	private final int[] POWER_UP_TYPES_TIMEATTACK  = POWER_UP_TYPES_DEATHMATCH;

	/**
	 * Sprite frame for each type id, indexed by type rather than by display position.
	 */
	private final int[] POWER_UP_FRAMES      = { 0, 1, 6, 2, 5, 3, 7, 4 };

	/**
	 * Token price per type id; type 3 costs nothing.
	 */
	private final int[] POWER_UP_PRICES      = { 30, 30, 60, 0, 50, 60, 50, 50 };

	private int _numberOfPages;
	private int _currentPage;
	/**
	 * Set by select when credits are short, and added to the credits by notifySMS when the SMS
	 * succeeds.
	 */
	private int _tariffUsed;
	
	private final int POWERUPS_PER_PAGE   = 3;
	
	/**
	 * Horizontal spacing between page digits, also reused to place the arrows and to size their
	 * touch areas.
	 */
	private final int DISTANCE_PAGE_NUMS  = 15;	
	private final int xMarg = 9;
	
	/**
	 * Drags shorter than this, measured after shifting the vector length right by 6, never change
	 * the page.
	 */
	private final int DRAG_LENGTH = 15;
	/**
	 * Width of the angle window that counts as horizontal, centred on 0 degrees; a separate 15
	 * degree test covers 180.
	 */
	private final int DRAG_ANGLE  = 30;
	
	private String[] POWER_UP_NAMES;
	private String[] POWER_UP_DESCRIPTS;
	
	/**
	 * Minimum row height: preparePage stretches any shorter row to this value.
	 */
	private final int POWERUP_ROW_HEIGHT = 83;
	/**
	 * Height of the tallest row on the current page. Every row is resized to it, and drawPowerups
	 * uses it for the stripe slots.
	 */
	private int _powupListRowHeight;
	
	/**
	 * Integer type ids bought during this visit, in purchase order, kept until they are applied.
	 */
	private Vector _powerupsBought = new Vector();
	private int[] _powerupTypes;
	/**
	 * Starts from the race time left in init and grows by each time bonus bought; select compares
	 * it with the mode's limit.
	 */
	private long _totalTimeBought;
	
	private Font _sFont;
	private GraphicFont _gFont;
	private Sprite _imgArrow;
	private Sprite _imgBarBgnd;
	private Sprite _imgTitleTile;
	private Container _powerUpsList;
	private Container _questionContainer;
	private GameTemplate _gameTemplate;
	
	private boolean _isQuestionVisible;
	private boolean _isSendingSMS;
	private boolean _isComingBackFromSMS;
	private boolean _isMessageVisible;
		
	private int pageBarHeight;
	
	private Point2D _startDrag;
	private Point2D _endDrag;
	private boolean _canDragHorizontal;
	private Vector2D _dragVector;

	public Workshop(Font font, GraphicFont gFont, GameTemplate gameTemplate)
	{
		_sFont = font;
		_gFont = gFont;
		// Both containers start sized for three 83 px rows plus 10; init then replaces the height
		// to fit the screen.
		_questionContainer = new Container(GameLogic.width - xMarg*2, POWERUP_ROW_HEIGHT*3 + 10, Resources.STRZ);
		_powerUpsList = new Container(GameLogic.width - xMarg*2, POWERUP_ROW_HEIGHT*3 + 10, Resources.STRZ)
		{
			public void drawFocus(Graphics g)
			{
				// Sums row heights plus their 5 px gaps and drops the last gap, to learn whether
				// the rows overflow the menu and a scroll bar takes 7 px of width.
				int totalH = 0;
				for (int i = 0; i < this.getRows().length; i++)
				{
					totalH += this.getRows()[i].getHeight() + 5;
				}
				totalH -= 5;
				
				boolean scrollBar = (totalH > this.getMenuHeight());
				int width = GameLogic.width - 1;
				if (scrollBar)
				{
					width -= 7;
				}
						
				// Shifts by the scroll offset so the frame follows the selected row, and is undone
				// at the end so later drawing is unaffected.
				g.translate(0, getTransY());
			
				g.setColor(0xffbdf9ff);				
				if (getSelectedIndex() == 1)
				{
					g.drawRect(0, this.getRowAt(this.getSelectedIndex()).getY() - 5, width, this.getRowAt(this.getSelectedIndex()).getHeight() + 5);					
				}
				else
				{
					g.drawRect(0, this.getRowAt(this.getSelectedIndex()).getY() - 5, width, this.getRowAt(this.getSelectedIndex()).getHeight() + 5);					
				}
				
				// A second rectangle inset by one pixel on each side makes the focus frame two
				// pixels thick.
				g.drawRect(0 + 1, this.getRowAt(this.getSelectedIndex()).getY() - 5 + 1, width - 2, this.getRowAt(this.getSelectedIndex()).getHeight() + 5 - 2);	
							
				g.translate(0, -getTransY());
			}		
			
			public void draw(Graphics g)
			{
				super.draw(g);				
				
				int  cX = g.getClipX();
				int  cY = g.getClipY();
				int  cW = g.getClipWidth();
				int  cH = g.getClipHeight();
				
				// Clips to the menu area so token icons of rows scrolled out of view do not spill
				// over the header or the bottom bar.
				g.setClip(0, this.getMenuY(), this.getMenuWidth() + 1, this.getMenuHeight() + 1);
								
				// Centres the small token vertically on a text line, plus one pixel, and adds the
				// scroll offset so icons move with their rows.
				int offsetY = (_sFont.getHeight() - GameLogic.imgTokenSmall.getHeight()) / 2 + 1 + getTransY();		
				
				// Token icon right after each price label
				for (int i = 0; i < this.getRows().length; i++)
				{
					// Cell 2 is the price label; the icon goes one pixel past the width of its
					// text.
					int priceW = _sFont.stringWidth(((TextLabel)(this.getRowAt(i).getCellAt(2))).toString()) + 1;
					int posX = this.getRowAt(i).getCellAt(2).getX() + priceW;
					int posY = offsetY + this.getRowAt(i).getY();
					GameLogic.imgTokenSmall.setPosition(posX, posY);
					GameLogic.imgTokenSmall.paint(g);
				}
				
				g.setClip(cX, cY, cW, cH);
			}
		};
		_gameTemplate = gameTemplate;
		// Fills the name and description arrays before any page is built from them.
		updateTexts();
		
		_startDrag = new Point2D();
		_endDrag   = new Point2D();
				
		_dragVector = new Vector2D();
	}
	
	public void loadGraphics()
	{
		_imgBarBgnd    = GameLogic.loadSprite(Resources.WORKSHOPBG);
		_imgArrow      = GameLogic.menuArrowBright;
		_imgTitleTile  = GameLogic.loadSprite(Resources.SHOPICONBAR);
		_powerUpsList.init();
		
		// The page bar height comes from the tile image, so every layout below the header needs
		// loadGraphics to have run.
		pageBarHeight = _imgTitleTile.getHeight();
	}
	
	public void disposeGraphics()
	{
		// Only the sprites loaded here are dropped; the arrow belongs to GameLogic and stays.
		_imgBarBgnd   = null;
		_imgTitleTile = null;
		_powerUpsList.deinitialize();
	}

	private void drawHeader(Graphics g)
	{
		g.setFont(_sFont);
	
		GameLogic.drawGradient(g, 0, 0, GameLogic.width, GameLogic.topBarHeight, 0xff1f282c, 0xff121a1d, GameLogic.topBarHeight, GameLogic.topBarHeight, true);
		
		g.setColor(0xffffffff);
		
		// Both offsets centre an item in the top bar; the big token sits one pixel higher than
		// centred.
		int yStr = (GameLogic.topBarHeight - _sFont.getHeight()) / 2;
		int yImg = (GameLogic.topBarHeight - GameLogic.imgTokenBig.getHeight()) / 2 - 1;
		
		g.drawString(GameLogic.strings[148], xMarg, yStr, Graphics.LEFT | Graphics.TOP);
		
		GameLogic.imgTokenBig.setPosition(GameLogic.width - GameLogic.imgTokenBig.getWidth() - xMarg, yImg);
		GameLogic.imgTokenBig.paint(g);
		
		// The credit count is right-aligned two pixels left of the token icon.
		g.drawString("" + Shop.getCredits(), GameLogic.imgTokenBig.getX() - 2, yStr, Graphics.RIGHT | Graphics.TOP);
					
		int i;
		// One extra tile covers the partial gap at the right edge when the width is not a multiple
		// of the tile width.
		for (i = 0; i < GameLogic.width / _imgTitleTile.getWidth() + 1; i++)
		{
			_imgTitleTile.setPosition(i * _imgTitleTile.getWidth(), GameLogic.topBarHeight);
			_imgTitleTile.paint(g);
		}
		
		// Page labels are single characters taken from this string, so at most three pages can be
		// labelled.
		String text = "123";
		
		g.setColor(0xffb8f4ff);
		
		// Centres the row of digits; for example 3 pages give xStart = halfWidth - 15, so the
		// digits sit at -15, 0 and +15 from the centre.
		int xStart = GameLogic.halfWidth - ((_numberOfPages - 1) * DISTANCE_PAGE_NUMS) / 2;		
		int yStart = GameLogic.topBarHeight + (pageBarHeight - _sFont.getHeight()) / 2;
		
		int w;
		for (i = 0; i < _numberOfPages; i++)
		{
			g.drawString(String.valueOf(text.charAt(i)), xStart + i*DISTANCE_PAGE_NUMS, yStart, Graphics.HCENTER | Graphics.TOP);
		}
		
		// Underline the current page number
		w = _sFont.stringWidth(String.valueOf(text.charAt(_currentPage)));
		
		// Centres an underline the width of the digit under the current page's digit.
		int wx = xStart + _currentPage * DISTANCE_PAGE_NUMS - (w >> 1);
		int wy = yStart + _sFont.getHeight();
		
		g.drawLine(wx, wy, wx + w, wy);
		
		int y = GameLogic.topBarHeight + (pageBarHeight - _imgArrow.getHeight()) / 2;
		// The left arrow sits one spacing plus its own width left of the first digit. It is drawn
		// with transform 2, then reset to 0 so the right arrow uses the default.
		int x = xStart - DISTANCE_PAGE_NUMS - _imgArrow.getWidth();
				
		_imgArrow.setTransform(2);
		_imgArrow.setPosition(x, y);
		_imgArrow.paint(g);
		_imgArrow.setTransform(0);
		
		// The right arrow sits one spacing past the last digit; isArrowRightArea uses the same
		// position.
		x = xStart + ((_numberOfPages - 1) * DISTANCE_PAGE_NUMS) + DISTANCE_PAGE_NUMS;		
		_imgArrow.setPosition(x, y);
		_imgArrow.paint(g);
	}
	
	private void drawPowerups(Graphics g)
	{
		int  cX = g.getClipX();
		int  cY = g.getClipY();
		int  cW = g.getClipWidth();
		int  cH = g.getClipHeight();
				
		// Clips to the list area plus 10 so the stripes do not cover the header.
		g.setClip(0, GameLogic.topBarHeight + pageBarHeight, GameLogic.width, _powerUpsList.getHeight() + 10);
		
		// Starts 5 px above the first row, with the scroll offset, to match the 5 px gaps the
		// focus frame includes.
		int startY = _powerUpsList.getY() + _powerUpsList.getTransY() - 5;
		int startX = 0;
		int currentY = startY;
		
		for (int i = 0; i < POWERUPS_PER_PAGE; i++)
		{			
			// Slots beyond the rows present still take the first row's height, so the stripes
			// always fill three slots.
			int currentHeight = (i < _powerUpsList.getRows().length) ? (_powupListRowHeight + 5) : (_powerUpsList.getRows()[0].getHeight() + 5);
						
			for (int j = 0; j < GameLogic.width / _imgBarBgnd.getWidth() + 1; j++)
			{
				// Tiles per slot use integer division, so a slot is fully covered only because
				// preparePage aligns row heights to tile multiples. With a tile height of 22, an
				// 83 px row plus its gap gives 88/22 = 4 tiles.
				for (int k = 0; k < currentHeight / _imgBarBgnd.getHeight(); k++)
				{
					// Shade every second row
					if (i % 2 == 1)
					{
						int y = currentY + _imgBarBgnd.getHeight() * k;							
						_imgBarBgnd.setPosition(startX + _imgBarBgnd.getWidth() * j, y);
						_imgBarBgnd.paint(g);
					}
				}
			}
			currentY += currentHeight;
		}
		
		_powerUpsList.draw(g);
		
		g.setClip(cX, cY, cW, cH);
	}

	private void applyPowerup(int powerUpToApply)
	{
		// Default size is 2; a nuke uses 0 and a repair uses 3. The power-up is built at the
		// origin and passed straight to the game template.
		int powerupSize = 2;
		if (powerUpToApply == PowerUp.NUKE)
			powerupSize = 0;
		if (powerUpToApply == PowerUp.REPAIR)
			powerupSize = 3;
		
		PowerUp powUp = new PowerUp(0, 0, 0, powerUpToApply, powerupSize, _imgArrow);
		_gameTemplate.handleBoughtPowerup(powUp);
	}
	
	public void applyTimeBonuses()
	{
		// Applies and removes only TIME entries; the i-- after each removal keeps the index on the
		// element that slid into that slot, so none is skipped.
		for (int i = 0; i < _powerupsBought.size(); i++)
		{ 			
			int powType = ((Integer)_powerupsBought.elementAt(i)).intValue();
			
			if (powType == PowerUp.TIME)
			{
				applyPowerup(powType);
				_powerupsBought.removeElementAt(i);
				i--;
			}
		}
	}
	
	public void applyPowerups()
	{
		// The loop tests only the size, and i is back to 0 after each removal, so entries are
		// applied from the front in purchase order until the queue is empty.
		for (int i = 0; _powerupsBought.size() > 0; i++)
		{ 			
			int powType = ((Integer)_powerupsBought.elementAt(i)).intValue();			
			applyPowerup(powType);
			_powerupsBought.removeElementAt(i);
			i--;
		}
	}

	public void draw(Graphics g)
	{
		drawHeader(g);
	
		// An open question or message replaces the list; the header is drawn either way.
		if (_isQuestionVisible || _isMessageVisible)
		{
			_questionContainer.draw(g);
		}
		else
		{
			drawPowerups(g);
		}
	}
	
	private int getSelectedPowerup()
	{
		// The page start plus the selected row index; for example page 1, row 2 gives index 5.
		return _powerupTypes[POWERUPS_PER_PAGE * _currentPage + _powerUpsList.getSelectedIndex()];
	}

	public int getPowerupPrice(int powerUp)
	{
		return POWER_UP_PRICES[powerUp];
	}
	
	public void init()
	{
		// On a fresh visit the page is set to 1 and prevPage wraps it to 0, which also builds that
		// page's rows. On a return from SMS the page is kept and only the flag is cleared.
		if (!_isComingBackFromSMS)
		{
			_currentPage = 1;
			prevPage();
		}
		else
			_isComingBackFromSMS = false;

		_powerupsBought.removeAllElements();
		// Seeds the running time total so later time bonuses are checked against the real time
		// left.
		_totalTimeBought = _gameTemplate.getRaceTimeLeft();
		
		int posY = GameLogic.topBarHeight + pageBarHeight + 5;
		// The list fills the space from just below the page bar to 5 px above the bottom icons
		// bar.
		int height = GameLogic.height - GameLogic.icons.getHeight() - posY - 5;
		
		_powerUpsList.setSize(_powerUpsList.getWidth(), height);
		_questionContainer.setSize(_questionContainer.getWidth(), height);
	}
	
	public boolean isQuestionShown()
	{
		return _isQuestionVisible;
	}
	
	public boolean isMessageShown()
	{
		return _isMessageVisible;
	}
	
	public boolean isSendingSMS()
	{
		return _isSendingSMS;
	}
	
	public boolean isComingBackFromSMS()
	{
		return _isComingBackFromSMS;
	}
	
	public void notifySMS(boolean sentOkay)
	{
		if (sentOkay)
		{
			// The tariff chosen in select is added as credits only if the SMS went through.
			Shop.addCredits(_tariffUsed);
		}

		int currPowUp = getSelectedPowerup();
		// The prompt closes only once the credits now cover the selected item. Otherwise it stays
		// open for another attempt, and the return flag lets the next init keep the current page.
		if (Shop.getCredits() >= POWER_UP_PRICES[currPowUp])
		{
			_isSendingSMS = false;
			_isQuestionVisible = false;
			_isComingBackFromSMS = true;
		}
	}
	
	private void nextPage()
	{
		// Wraps from the last page back to page 0.
		_currentPage = (_currentPage + 1) % _numberOfPages;
		preparePage();
	}
	
	private boolean isArrowLeftArea(int x, int y)
	{
		int xStart = GameLogic.halfWidth - ((_numberOfPages - 1) * DISTANCE_PAGE_NUMS) / 2;
		int xArrow = xStart - DISTANCE_PAGE_NUMS - _imgArrow.getWidth();

		// The hit area stretches one spacing left of the arrow and 7 px right of it, so it is
		// wider than the drawn image.
		return (y >= GameLogic.topBarHeight && y <= GameLogic.topBarHeight + pageBarHeight && x > xArrow - DISTANCE_PAGE_NUMS && x <= xArrow + _imgArrow.getWidth() + 7);
	}

	private boolean isArrowRightArea(int x, int y)
	{
		int xStart = GameLogic.halfWidth - ((_numberOfPages - 1) * DISTANCE_PAGE_NUMS) / 2;
		// Same x as the right arrow drawn in drawHeader; the hit area runs from 7 px left of it to
		// one spacing right.
		int xArrow = xStart + _numberOfPages * DISTANCE_PAGE_NUMS;
		
		return (y >= GameLogic.topBarHeight && y <= GameLogic.topBarHeight + pageBarHeight && x > xArrow - 7 && x <= xArrow + DISTANCE_PAGE_NUMS);
	}
	
	private int getPageNumberUnderPointer(int x, int y)
	{
		int xStart = GameLogic.halfWidth - ((_numberOfPages - 1) * DISTANCE_PAGE_NUMS) / 2;
		// Shifting left by 7 centres each spacing-wide cell on its digit. For example, with
		// halfWidth 120 and 3 pages, xStart is 98, and x = 120 gives (22)/15 = page 1.
		xStart -= 7;
		
		int page = (x - xStart) / DISTANCE_PAGE_NUMS;
		if (page < 0 || page >= _numberOfPages || y < GameLogic.topBarHeight || y > GameLogic.topBarHeight + pageBarHeight)
		{
			page = -1;
		}
		
		return page;
	}
	
	/** Whether (x, y) is on the selected row of the list. */
	public boolean isSelRowUnderPointer(int x, int y)
	{
		Row row = _powerUpsList.getRowAt(_powerUpsList.getSelectedIndex());
		// Row y is in list coordinates, so the scroll offset is added before comparing with the
		// screen point; all bounds are half-open.
		int rowY = row.getY() + _powerUpsList.getTransY();
		return x >= row.getX() && x < row.getX() + row.getWidth() && y >= rowY && y < rowY + row.getHeight();
	}
	
	public void pointerReleased(int x, int y)
	{
		_powerUpsList.pointerReleased(x, y);
	}
	
	public void pointerPressed(int x, int y)
	{
		// Each press records a new drag origin and re-enables one horizontal swipe.
		_startDrag.setPoint(x, y);
		_canDragHorizontal = true;
		
		// Checked in priority order: left arrow, right arrow, page digit, and only then the list.
		if (isArrowLeftArea(x, y))
		{
			prevPage();
		}
		else if (isArrowRightArea(x, y))
		{
			nextPage();
		}
		else if (getPageNumberUnderPointer(x, y) != -1)
		{
			_currentPage = getPageNumberUnderPointer(x, y);
			preparePage();
		}
		else
		{
			_powerUpsList.pointerPressed(x, y);
		}
	}

	public void pointerDragged(int x, int y)
	{
		_endDrag.setPoint(x, y);
		// The drag vector always runs from the last recorded start to the current point.
		_dragVector.setVector(_startDrag, _endDrag);
		
		// A long enough, roughly horizontal drag switches the page
		if (_canDragHorizontal &&
			(_dragVector.len() >> 6) >= DRAG_LENGTH && 
			(((_dragVector.getAngle() + 15) % 360 < DRAG_ANGLE) || (Engine.abs(_dragVector.getAngle() - 180) < 15)) &&
			(y > GameLogic.topBarHeight + GameLogic.topBarHeight))
		{
			// Moving the start and clearing the flag lets one drag change the page only once until
			// the next press.
			_startDrag.setPoint(x, y);
			
			if (_dragVector.x > 0)
			{
				nextPage();
			}
			else
			{
				prevPage();	
			}
			
			_canDragHorizontal = false;
		}
		else
		{
			int oldY = _powerUpsList.getTransY();
			_powerUpsList.pointerDragged(x, y);
			
			// Once the list has scrolled vertically, horizontal swipes are disabled for the rest
			// of this drag.
			if (oldY != _powerUpsList.getTransY())
			{
				_canDragHorizontal = false;
			}
		}
	}
	
	public void onKeyEvent(int keyCode, int type)
	{
		// Type 1 is a release and type 0 a press; every key is also forwarded to the list.
		if (type == 1)
		{
			_powerUpsList.keyReleased(keyCode);
		}
		else if (type == 0)
		{
			// Codes 9 and 15 first send 85 and 87 to the list, then the raw code is sent as well.
			if (keyCode == 9)
			{
				_powerUpsList.keyPressed(85);
			}
			if (keyCode == 15)
			{
				_powerUpsList.keyPressed(87);
			}
			
			_powerUpsList.keyPressed(keyCode);
		}
		
		switch (keyCode)
		{
			case 11:
			case 88:
			{
				if (type == 0)
				{
					prevPage();
				}
				break;
			}
			case 12:
			case 89:
			case 91:
			{
				if (type == 0)
				{
					select();
				}
				break;
			}
			case 13:
			case 86:
			{
				if (type == 0)
				{
					nextPage();
				}
				break;
			}
			// These codes close the prompt on both press and release, since type is not checked
			// here.
			case 90:
			case 95:
			{
				if (_isQuestionVisible)
				{
					_isSendingSMS = false;
					_isQuestionVisible = false;
				}
				if (_isMessageVisible)
				{
					_isMessageVisible = false;
				}
				break;
			}
			default:
				break;
		}
	}
	
	private void preparePage()
	{
		int rowNum = POWERUPS_PER_PAGE;
		// Only the last page can be short; with 7 types the pages hold 3, 3 and 1 rows.
		if (_currentPage == _numberOfPages - 1 && _powerupTypes.length % POWERUPS_PER_PAGE > 0)
		{
			rowNum = _powerupTypes.length % POWERUPS_PER_PAGE;
		}
		
		_powupListRowHeight = 0;
		
		Row[] rows = new Row[rowNum];
		for (int i = 0; i < rowNum; i++)
		{
			ImageLabel imgLabel = new ImageLabel(Resources.POWERUP, 15);
			int powerupType = _powerupTypes[_currentPage * POWERUPS_PER_PAGE + i];
			imgLabel.setFrame(POWER_UP_FRAMES[powerupType]);
			
			TextLabel textLabel = new TextLabel(POWER_UP_NAMES[powerupType] + "\n" + POWER_UP_DESCRIPTS[powerupType], 1, _sFont, _gFont, 68);
			textLabel.setAnchor(Graphics.LEFT);
			
			TextLabel priceLabel = new TextLabel(POWER_UP_PRICES[powerupType] + "", 1, _sFont, _gFont, 17);
			priceLabel.setAnchor(Graphics.LEFT);
			
			rows[i] = new Row(GameLogic.width - xMarg*2, new Cell[] { imgLabel, textLabel, priceLabel });

			// Keep row heights aligned to the background tile height
			if (rows[i].getHeight() + 5 < POWERUP_ROW_HEIGHT)
			{
				// A row whose height plus its gap is under 83 is raised to 83.
				rows[i].setSize(GameLogic.width - xMarg*2, POWERUP_ROW_HEIGHT);
			}
			else if ((rows[i].getHeight() + 5) % _imgBarBgnd.getHeight() > 2)
			{
				// Otherwise height plus gap is rounded up to a tile multiple when the remainder
				// exceeds 2. With a tile height of 22 and a height of 90, 95 % 22 = 7, so the row
				// becomes (4+1)*22 - 5 = 105.
				rows[i].setSize(GameLogic.width - xMarg*2, ((rows[i].getHeight() + 5) / _imgBarBgnd.getHeight() + 1) * _imgBarBgnd.getHeight() - 5);
			}
			
			if (rows[i].getHeight() > _powupListRowHeight)
			{
				_powupListRowHeight = rows[i].getHeight();
			}
		}

		for (int i = 0; i < rows.length; i++)
		{
			// Every row is then set to the tallest height so the stripe slots stay uniform.
			rows[i].setSize(rows[i].getWidth(), _powupListRowHeight);
		}
		
		_powerUpsList.setRows(rows, 2);		
		_powerUpsList.setVAnchor(Graphics.TOP);
		// Set through the class, so this colour applies to every Container.
		Container.scrollbarColor = 0xff1f282c;
		_powerUpsList.setPosition(xMarg, GameLogic.topBarHeight + pageBarHeight + 5);
		_powerUpsList.setTextColors(0xffffffff, 0xffffffff);
	}

	private void prepareQuestion(String text)
	{
		_questionContainer.setText(text, "Shop", 1, _sFont, _gFont, Graphics.HCENTER);
		_questionContainer.setHeader(null);
		_questionContainer.setTextColors(0xffffffff, 0xffffffff);
		_questionContainer.setVAnchor(Graphics.VCENTER);
		// Placed directly under the page bar, without the 5 px offset the list uses.
		_questionContainer.setPosition(xMarg, GameLogic.topBarHeight + pageBarHeight);
	}
	
	private void prevPage()
	{
		// Adding the page count before the modulo makes page 0 wrap to the last page instead of
		// going negative.
		_currentPage = (_currentPage - 1 + _numberOfPages) % _numberOfPages;
		preparePage();
	}
	
	public void setGameType(int type)
	{
		switch (type)
		{
			case 4:
				_powerupTypes = POWER_UP_TYPES_DEATHMATCH;
				break;
				
			case 5:
				_powerupTypes = POWER_UP_TYPES_TIMEATTACK;
				break;
				
			case 6:
				_powerupTypes = POWER_UP_TYPES_RACE;
				break;
				
			default:
				_powerupTypes = POWER_UP_TYPES_RACE;
		}
		
		// Rounds up, so 7 types give 3 pages and 6 types give 2.
		_numberOfPages = _powerupTypes.length / POWERUPS_PER_PAGE;		
		if (_powerupTypes.length % POWERUPS_PER_PAGE != 0)
		{
			_numberOfPages = _powerupTypes.length / POWERUPS_PER_PAGE + 1;
		}
	}
	
	public void exitWorkshop()
	{
		// Clears the return flag so the next init starts again at page 0.
		_isComingBackFromSMS = false;
	}
	
	private void select()
	{
		if (_isQuestionVisible)
		{
			// Confirming an open question only sets the sending flag; the credits are settled
			// later in notifySMS.
			_isSendingSMS = true;
		}
		else if (_isMessageVisible)
		{
			_isMessageVisible = false;
		}
		else
		{
			int currPowUp = getSelectedPowerup();
			if (Shop.getCredits() < POWER_UP_PRICES[currPowUp])
			{
				// The argument is the shortfall as a negative number; for example, 20 credits
				// against a price of 60 passes -40.
				_tariffUsed = Shop.getTariffForTokens(Shop.getCredits() - POWER_UP_PRICES[currPowUp]);
			
				_isQuestionVisible = true;
				String text = GameLogic.strings[117];
				
				text = GameLogic.replaceKeyString(text, "[X]", "" + Shop.getTokensForTariff(_tariffUsed));	
								
				String extraText = "";
				String countryCode = _gameTemplate.gameLogic.wc.getCountryCode();
				// Country codes "255" and "257" get their own cost phrasing; any other code shows
				// the amount followed by the currency.
				if (countryCode.equals("255"))
				{
					extraText = GameLogic.replaceKeyString(GameLogic.strings[349], "[COST]", _gameTemplate.gameLogic.wc.getTariffForVirtualGood(_gameTemplate.gameLogic.getVirtualGoodId(_tariffUsed)));
				}
				else if (countryCode.equals("257"))
				{
					extraText = GameLogic.replaceKeyString(GameLogic.strings[350], "[COST]", _gameTemplate.gameLogic.wc.getTariffForVirtualGood(_gameTemplate.gameLogic.getVirtualGoodId(_tariffUsed)));
				}
				else
				{
					String costText = "" + _gameTemplate.gameLogic.wc.getTariffForVirtualGood(_gameTemplate.gameLogic.getVirtualGoodId(_tariffUsed)) + " " + _gameTemplate.gameLogic.wc.getCurrency();
					extraText = costText;
				}
				text += " " + GameLogic.replaceKeyString(GameLogic.strings[173], "[COST]", extraText);
				String additionalInfo = _gameTemplate.gameLogic.wc.getAdditionalSmsInfoForVirtualGood(_gameTemplate.gameLogic.getVirtualGoodId(_tariffUsed));
				if (additionalInfo != null)
				{
					text += " " + additionalInfo;
				}		
				
				text += " " + GameLogic.strings[348];
				prepareQuestion(text);
			}
			else
			{
				// A time power-up (type 5) adds this bonus to the running total, and is refused
				// once the total would reach the mode's limit.
				int timeBonus = 72000 / GameLogic.FPS;
				int powUpType = getSelectedPowerup();
				boolean itsTimePowerup = (powUpType == 5) ? true : false;
				
				if ((itsTimePowerup &&
						(_gameTemplate.getMode() == 5 && (_totalTimeBought + timeBonus) >= 100000L ||
						 _gameTemplate.getMode() == 4 && (_totalTimeBought + timeBonus) >= 6000000L))) 
				{
					prepareQuestion(GameLogic.strings[262]);				
					_isMessageVisible = true;
				}
				else
				{
					// The price is deducted, the type is queued and any time bonus is counted
					// before the confirmation is shown.
					Shop.setCredits(Shop.getCredits() - POWER_UP_PRICES[currPowUp], true);
					_powerupsBought.addElement(new Integer(powUpType));
					_totalTimeBought += itsTimePowerup ? timeBonus : 0;
					
					String powerUp =  firstLettersToUpperCase(POWER_UP_NAMES[powUpType]);

					String msg = GameLogic.replaceKeyString(GameLogic.strings[261], "[X]", powerUp);				
					prepareQuestion(msg);
					_isMessageVisible = true;				
				}
			}
		}
	}
	
	private String firstLettersToUpperCase(String string)
	{
		// Lowercases everything, then capitalises the first character and each one that follows a
		// space; for example "NUKE BOMB" becomes "Nuke Bomb".
		char[] chars = string.toLowerCase().toCharArray();
		
		int spacePos = 0;
		for (int i = 0; i < string.length(); i++)
		{
			spacePos = string.indexOf(' ', spacePos);
			if (spacePos < 0 || spacePos + 1 >= chars.length)
			{
				break;
			}
			chars[spacePos + 1] = Character.toUpperCase(chars[spacePos + 1]);
			spacePos++;
		}
		
		chars[0] = Character.toUpperCase(chars[0]);
		
		return String.valueOf(chars);
	}
	
	public void think()
	{
		_powerUpsList.think();
		// The list is repositioned every frame after it updates.
		_powerUpsList.setPosition(xMarg, GameLogic.topBarHeight + pageBarHeight + 5);
	}
	
	public void updateTexts()
	{
		// Arrays are indexed by type id. Rows already built keep their old text until preparePage
		// runs again.
		POWER_UP_NAMES = new String[] { GameLogic.strings[209], GameLogic.strings[210], GameLogic.strings[211], GameLogic.strings[212], GameLogic.strings[213], GameLogic.strings[214], GameLogic.strings[215], GameLogic.strings[216] };
		POWER_UP_DESCRIPTS = new String[] { GameLogic.strings[218], GameLogic.strings[219], GameLogic.strings[223], GameLogic.strings[222], GameLogic.strings[221], GameLogic.strings[222], GameLogic.strings[224], GameLogic.strings[220] };             
	}
}
