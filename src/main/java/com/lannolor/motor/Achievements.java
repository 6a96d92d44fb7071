package com.lannolor.motor;

import com.lannolor.agave.menu.Cell;
import com.lannolor.agave.menu.Container;
import com.lannolor.agave.menu.ImageLabel;
import com.lannolor.agave.menu.Row;
import com.lannolor.agave.menu.TextLabel;
import com.lannolor.agave.ui.GraphicFont;
import com.lannolor.agave.ui.Sprite;
import com.lannolor.agave.utils.Vector;
import com.lannolor.physics2d.Engine;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Queues earned achievements, animates one at a time (a rising tire mark, then icon, frame and
 * name banner) and builds the achievement list screen.
 */
public class Achievements 
{	
//// BEGIN PUBLIC PART ////
	
	// Acheivements ID
	// VERY IMPORTANT! THESE ARE INDEXES IN _achvFrames[] ARRAYS
	// so their index must match the achv position in _achvFrames[]
	
	public static final int	ACHV_FIRSTBLOOD			= 0;	// First weapon hit by player on an AI car
	public static final int	ACHV_WASTED				= 1;	// Player wrecks AI car that has not hit the player
	public static final int	ACHV_CRISPY				= 2;	// Player obliterates AI car with weapon type 2
	public static final int	ACHV_PERFORATED			= 3;	// Player obliterates AI car with weapon type 0 or 1
	public static final int	ACHV_VAPORIZED			= 4;
	public static final int	ACHV_SPEC_DELIVERY		= 5;	// Player obliterates AI car with weapon type 3
	public static final int	ACHV_BRONZE				= 6;
	public static final int	ACHV_SILVER				= 7;
	public static final int	ACHV_GOLD				= 8;
	public static final int	ACHV_IM_FAST			= 9;
	public static final int	ACHV_IM_ARMORED		= 10;
	public static final int	ACHV_RACE				= 11;
	public static final int	ACHV_SPEED				= 12;
	public static final int	ACHV_DEATHBRINGER		= 13;
	public static final int	ACHV_CITY1				= 14;	// Name and description contain a country tag
	public static final int	ACHV_LASER				= 15;	// Player obliterates AI car with weapon type 4
	
	/**
	 * Must equal the rows of _achvFrames and the entries of _achvNames and _achvDescriptions; it
	 * also sizes _achvsCounter.
	 */
	public static final int	NUMBER_OF_ACHVS			= 16;
	
	/** achievement names */
	private static String[] _achvNames;
	/** achievement descriptions */
	private static String[] _achvDescriptions;
	
	/**
	 * Creates an instance of the class.
	 */
	public Achievements()
	{
		// Landscape puts the icon at 5/6 of the width (320 wide gives 266), portrait at 3/4 (240
		// wide gives 180).
		if ( GameLogic.width > GameLogic.height ) 
			_achvX = GameLogic.width * 5 / 6;
		else 
			_achvX = GameLogic.width * 3 / 4;
		
		_whichAIHitPlayer	= new Vector();
		_achievements		= new Vector();
		_aiCarIsDeadForAWhile= new Vector();
		_achvmNameParts			= new Vector();
		_achvmNamePartsPositionsX= new Vector();
		
		// Scaled from a 320 high layout: 320 gives 65 and a tire mark speed of 15 px per think.
		ACHV_Y_POS = GameLogic.height * 65 / 320;
		_tireMarkSpeed = GameLogic.height * 15 / 320;
		
		if ( _achvmList == null )
		{
			_achvmList = new Container( GameLogic.width - ACHVLIST_SCRBAR_WIDTH - _listOffsetX, GameLogic.height ,Resources.STRZ)
				{	// anonymous subclass of Container class, needed for overriding methods	

					public void next() 
					{ 
										        
						// Scrolls by the row stride (_achvListRowHeight + 5) while rows below
						// still overflow; once the rest fits, selection jumps to the last row.
						if ( getSelectedIndex() < getRows().length - 1 )
						{
							setSelected( getSelectedIndex() + 1 );
							
						
							// Scroll the list along with the selection
							int rowH = _achvListRowHeight;
							if ( ( ( getRows().length + 1 ) - getSelectedIndex() ) * rowH > getHeight() )
								next( _achvListRowHeight+5);
							if ( ( getRows().length - getSelectedIndex() ) <= getHeight() / rowH )
								setSelected( getRows().length-1 );
						}
					}		   
					public void prev() 
					{ 
						if ( getSelectedIndex() > 0 )
						{
							int rowH = _achvListRowHeight;
							// Leaving the last row first jumps back to the top of the final
							// screenful, matching the jump in next().
							if ( getSelectedIndex() == getRows().length - 1 )
							{
								int prevIndex = getRows().length - getHeight() / rowH;
								if ( prevIndex < 0 ) 
									prevIndex = 0;
								setSelected( prevIndex );
							}
									
							if ( getSelectedIndex() > 0 )
							{
								setSelected( getSelectedIndex() - 1 );
							}
							
							// Scroll target is the selected row's offset at the same stride
							// drawList uses.
							int transY = Engine.abs ( getTransY() + getSelectedIndex() * (_achvListRowHeight+5) );
							prev( transY );
						}
					}
				};
		}	
		
				
		_achvmIconName = new Container( 100, 100,Resources.STRZ);
		
		
		updateTexts(); // Update achievement descriptions
	}
		
	/** Load graphic resources */
	public void loadGraphics()
	{
		_icons = new Sprite[2];
		_icons[0] = GameLogic.loadSprite( Resources.ACHIEVEMENTS1 );
		_icons[1] = GameLogic.loadSprite( Resources.ACHIEVEMENTS2 );

		_tireMark = GameLogic.loadSprite( Resources.TIREANIM );
		_tireMarkHeight = _tireMark.getHeight();
		_achvY = ACHV_Y_POS;

		_frame = GameLogic.loadSprite( Resources.AFRAME );
		// Centres the frame over icon 0 and places it 5 px above the icon row (-4, then -1).
		_frame.setPosition( _achvX + _icons[0].getWidth() / 2 - _frame.getWidth() / 2, _achvY - 4 );
		_frame.setPosition(_frame.getX(),_frame.getY() - 1);
		// Must run before init() and addAchievement(), which use _icons, _frame and _tireMark.
		_icons[_achvFrames[_currentAchievement][0]].setPosition( _achvX, _achvY );
	
		_achvmList.init();
			
		_achvmIconName.init();
	}
	
	/** Nulls graphics */
	public void disposeGraphics()
	{
		_achievements.removeAllElements();
		_aiCarIsDeadForAWhile.removeAllElements();
		// _allCars is the vector passed to init(), not a copy, so this empties the caller's list
		// too.
		_allCars.removeAllElements();
		
		
		_frame = null;
		_icons[0] = null;
		_icons[1] = null;
		_icons = null;
		_tireMark = null;
		
		_achvmList.deinitialize();
		_achvmIconName.deinitialize();
	}

	/** Sets color of achievement text */
	public void setColor( int color )
	{
		_color = color;
	}

	/** Registers new achievement for player.
		@param achv Achievement ID (check ACHV_XXX constants above for choosing suitable value). */
	public void addAchievement( int achv )
	{
		
		switch ( achv )
		{
			case ACHV_FIRSTBLOOD: 
				// Prevents another FBs from being set
				_isFirstHit = false;
				break;
		}
		
		// Only an achievement that arrives on an empty queue is set up here; later ones wait for
		// think() to rotate them in.
		if ( _achievements.size() == 0 )
		{
			_currentAchievement = achv;

			// Icon and frame stay hidden until the tire mark passes ACHV_Y_POS in
			// thinkTireMarkAnim().
			_frame.setVisible( false );

			_icons[0].setVisible( false );
			_icons[1].setVisible( false );

			_icons[_achvFrames[_currentAchievement][0]].setFrame( _achvFrames[_currentAchievement][1] );
			
			prepareAchvmName();

			_achvAddTime	= System.currentTimeMillis();
		}
		
		_achievements.addElement( new Integer(achv) );
		
		// Needs init() first, which creates the counters. Counters are bytes, so the 128th award
		// of one ID wraps to -128.
		++_achvsCounter[achv];
	}

	/** Initialization. Resets all achievements and binds corresponding components. */
	public void init( Vector allCars, Car player, Font f )
	{
		_achievements.removeAllElements();
		_destroyedCars = 0;
		
		_allCars = allCars;
		_player		= player;
		_font		= f;
		_aiCarIsDeadForAWhile.removeAllElements();
		_whichAIHitPlayer.removeAllElements();
		_achvmNameParts.removeAllElements();
		_achvmNamePartsPositionsX.removeAllElements();
			
		int i;
		// These two vectors stay parallel to allCars: entry i belongs to the car at index i.
		for ( i = 0; i < allCars.size(); i++ )
		{
			_whichAIHitPlayer.addElement( new Boolean(false) );
			_aiCarIsDeadForAWhile.addElement( new Boolean(false) );
		}
		_isFirstHit = true;
		_destrAICarsCount = 0;
		_achvsCounter = new byte[ Achievements.NUMBER_OF_ACHVS ];
		
		_frame.setPosition( _achvX + _icons[0].getWidth() / 2 - _frame.getWidth() / 2, _achvY - 4 );
		_frame.setPosition(_frame.getX(),_frame.getY() - 1);
		
		for ( i = 0; i < _icons.length; i++ )
			_icons[i].setPosition( _achvX, _achvY );
			
		_tireMark.setPosition( _achvX + 4, _achvY + _icons[0].getWidth() );
		// Tire mark starts two thirds down (320 high gives 213) and rises from there.
		_tireMarkY = GameLogic.height * 2 / 3;
	
		_tireMarkAnimState = 0;
		_raceIsOver = false;
	}
	
	/** Checks if other car was dead before, to prevent generating multiple kill events. 
		@param car Car being questioned.
		@return True if car is already dead; false otherwise. */
	public boolean isCarDeadForAWhile( Car car )
	{
		// The car must still be in _allCars, or the index no longer lines up with the flags.
		int carNum = _allCars.indexOf( car );

		return ( ( Boolean )_aiCarIsDeadForAWhile.elementAt( carNum ) ).booleanValue();
	}
	
	/** Key event must be passed here for moving achievements list.
		@param key Key value.
		@param event Event type (0-press, 1-release). */
	public void onKeyEvent( int key, int event )
	{
		switch ( event )
		{
			case 0:
				// Keys 9 and 15 are also sent as 85 and 87, before the raw key.
				if ( key == 9 )
				{
					_achvmList.keyPressed( 85 );
				}
				if ( key == 15 )
				{
					_achvmList.keyPressed( 87 );
				}
				
				_achvmList.keyPressed( key );
				break;
			case 1:
				_achvmList.keyReleased( key );
				break;
		}
	}
	
	/** Pointer released callback
    @param x Pointer x position.
    @param y Pointer y position. */
    public void pointerReleased(int x, int y)
	{
		_achvmList.pointerReleased(x,y);
	}
	
	/** Pointer pressed callback
	    @param x Pointer x position.
	    @param y Pointer y position. */
	 public void pointerPressed(int x, int y)
	{		
		_achvmList.pointerPressed(x,y);
	}

	 /** Pointer dragged callback
	    @param x Pointer x position.
	    @param y Pointer y position. */
		 public void pointerDragged(int x, int y)
		{
			 _achvmList.pointerDragged(x,y);
		}
		 
	/** Initializes car as new player for achievement counting. Called when new player
		pops up in the race during life of Achievements object. Does not delete 
		achievements from previous car.
		@param car Car being initialized. */
	public void initCar( Car car )
	{
		// Flags are appended, so the new car must already be last in _allCars.
		_whichAIHitPlayer.addElement( new Boolean(false) );
		_aiCarIsDeadForAWhile.addElement( new Boolean(false) );
	}
	
	/** Notifies achievements about removal of AI car. */
	public void notifyAboutCarRemoval( Car car )
	{
		// Call this before the car leaves _allCars, while its index still matches its flags.
		int carNum = _allCars.indexOf( car );
		
		_aiCarIsDeadForAWhile.removeElementAt( carNum );
		_whichAIHitPlayer.removeElementAt( carNum );		
	}

	/** Notifies achievements about race finish. */
	public void notifyRaceFinish()
	{
		_raceIsOver = true;
	}

	/** Renders visible achievement icon, tyre mark and frame using given graphics. Rendering
		area should be the whole screen.
		@param g Graphics object. */
	public void draw( Graphics g )
	{
	
		if ( _achievements.size() > 0 )
		{
			if ( _tireMarkAnimState < 5 )
			{
				// Draws frames from _tireFirstFrame down to just above _tireLastFrame, stacked by
				// frame height; last frame -1 draws 2, 1 and 0.
				for ( int i = _tireFirstFrame; i > _tireLastFrame; i-- )
				{
					_tireMark.setFrame( i );
					_tireMark.setPosition( _achvX + 4, _tireMarkY + _tireMarkHeight * i );
					_tireMark.paint( g );
				}
			}
				
			_icons[_achvFrames[_currentAchievement][0]].paint( g );

			_frame.paint( g ); 
			
			// The name banner shows only once the frame is made visible by the tire animation.
			if ( _frame.isVisible() )
			{		
				_achvmIconName.draw( g );
			}
		}
		
	}
	
	/** Renders achievements list using given graphics object. Rendering area should
		be the whole screen.
		@param g Graphics object. */
	public void drawList( Graphics g )
	{
		if ( getTotalAchvCount() == 0 )
		{
			_achvmList.draw( g );
		}
		else
		{												
			// Coloring rows
			int rowY = _achvmList.getY() + _achvmList.getTransY() - 5;
			int rowH = _achvListRowHeight + 5;
			for ( int row = 0; row < _achvmList.getRows().length; row++ )
			{
				if ( row % 2 == 0 )
				{
					g.setColor( 54, 72, 84 );
					g.fillRect( 0, rowY, GameLogic.width,rowH );
				}
				rowY += rowH; 
			}
			
			// Drawing scrollbar 
			if ( _achvmList.getRows().length > 3 )
			{
				g.setColor( 0xff1f282c );
				g.fillRect( GameLogic.width - ACHVLIST_SCRBAR_WIDTH, GameLogic.mapBackgroundY + ACHVLIST_MARG_UP, ACHVLIST_SCRBAR_WIDTH, 303 );
			}

			_achvmList.think();
			_achvmList.setPosition(0,GameLogic.mapBackgroundY + ACHVLIST_MARG_UP);
			_achvmList.draw(g);
		}
	}
	
	/** Returns the total number of acheved achievements by player.
		@return Number of acheved achievements by player. */
	public int getTotalAchvCount()
	{
		int total = 0;
		for (int i = 0; i < _achvsCounter.length; i++ )
		{
			total += _achvsCounter[i];
		}
		
		return total;
	}
	
	/** Returns counter array, where each counter describes how many times was player
		awarded by given achievement. */
	public byte[] getAchievementsCount()
	{
		// Returns the live array, so changes by the caller alter the counts.
		return _achvsCounter;
	}
	
	/** Returns the number of different achievements achieved by player.
		@return Number of different achievements achieved by player. */
	private int getUniqueAchvCount()
	{
		int total = 0;
		for (int i = 0; i < _achvsCounter.length; i++ )
		{
			if ( _achvsCounter[i] > 0 )
				total++;
		}
		
		return total;
	}
	
	/** Returns number of AI cars destroyed by player. */
	public int getCarsDestrByPlayerCount()
	{
		return _destrAICarsCount;
	}

	/** Provides information about player car destruction.
		@param projectile Weapon which destroyed the player car. */
	private void playerCarIsDestroyed( Destructive projectile )
	{
		++_destroyedCars;
	}
	
	/** Provides information about AI car destruction.
		@param destCar Destroyed AI car.
		@param projectile Weapon which destroyed the AI car. */
	private void aiCarIsDestroyed( Car destCar, Destructive projectile )
	{		
		// A kill by the player also counts as first blood if no hit was reported first.
		if ( projectile.getParent() == _player )
		{
			if( _isFirstHit )
				addAchievement( ACHV_FIRSTBLOOD );
		}
		
		int carNum = _allCars.indexOf( destCar );
		
		// The dead flag is set once per car and only cleared by init(), so repeated kill events
		// are ignored.
		if ( ( Boolean )_aiCarIsDeadForAWhile.elementAt( carNum ) == false )
		{
			_aiCarIsDeadForAWhile.setElementAt( new Boolean(true), carNum );	// cant be receiving multiple kill events from same car
			
			// Counts every destroyed car, the player's included (see playerCarIsDestroyed).
			++_destroyedCars;
			
			if ( projectile.getParent() == _player )
			{
				++_destrAICarsCount;
				
				if ( (Boolean)_whichAIHitPlayer.elementAt( carNum ) == false )		// car not hit player yet (wasted achievement test)
				{
					addAchievement( ACHV_WASTED );
				}

				// Uses the player's current weapon type, not the projectile's; types outside 0 to
				// 4 give no weapon achievement.
				switch ( _player.getWeapon().getType() )
				{
					case 0:
					case 1:		addAchievement( ACHV_PERFORATED );
								break;
					case 2:		addAchievement( ACHV_CRISPY );
								break;
					case 3:		addAchievement( ACHV_SPEC_DELIVERY );
								break;
					case 4:		addAchievement( ACHV_LASER);
								break;
														
				} 
			}			
		}
	}
	
	/** Notifies about car destruction.
		@param destCar Destroyed car.
		@param projectile Weapon which destroyed the target AI car. */
	public void carIsDestroyed( Car destCar, Destructive projectile )
	{
		if ( destCar == _player )
		{
			playerCarIsDestroyed( projectile );
		}
		else
		{
			aiCarIsDestroyed( destCar, projectile );
		}		
	}
	
	/** Notifies about car hit. Used for first blood counting.
		@param destCar Car that has been hit.
		@param projectile Weapon which hit the car. */
	public void carIsHit( Car destCar, Destructive projectile )
	{
		if( destCar != _player )
		{
			// Only the very first hit on an AI car can award first blood; a hit by anyone else
			// ends the chance.
			if( _isFirstHit == true )
			{
				if( projectile.getParent() == _player )
				{
					addAchievement( ACHV_FIRSTBLOOD );
				}
				else
				{
					// Prevents another FBs from being set
					_isFirstHit = false;
				}
			}
		}
		else
		{
			// Prevents another FBs from being set
			if( _allCars.indexOf( projectile.getParent() ) != -1 )
			{
				_isFirstHit = false;
				// A car that has hit the player can no longer earn ACHV_WASTED.
				_whichAIHitPlayer.setElementAt( new Boolean(true), _allCars.indexOf( projectile.getParent() ) );
			}
		}
	}
	
	/** Notifies achievements about game pause.
		@param isPaused Pause enable/disable state. */
	public void setPause( boolean isPaused )
	{
		// Same-state calls are ignored so a repeated pause does not restart _pauseTime.
		if ( _isPaused != isPaused )
		{
			_isPaused = isPaused;
			
			if ( isPaused )
				_pauseTime = System.currentTimeMillis();
			else
				_achvAddTime += System.currentTimeMillis() - _pauseTime;
		}
	}
	
	/** Sets country name. Replacement for the bracketed tag in ACHV_CITY1 achievement. */
	public void setCountryName( String country )
	{
		_countryName = country;
	}
	
	/** Tire mark animating */
	private void thinkTireMarkAnim()
	{
		// States 0 and 1 reveal frames 2 then 2 and 1; state 2 rises until above ACHV_Y_POS and
		// shows the icon; 3 and 4 rise until the mark's bottom reaches ACHV_Y_POS; 5 stops drawing
		// it.
		switch( _tireMarkAnimState )
		{
		case 0:
			_tireLastFrame = 1;
			++_tireMarkAnimState;
			break;
		case 1:
			_tireLastFrame = 0;
			++_tireMarkAnimState;
			break;
		case 2:
			_tireLastFrame = -1;
			_tireMarkY -= _tireMarkSpeed;
			if( _tireMarkY < ACHV_Y_POS )
			{
				_icons[_achvFrames[_currentAchievement][0]].setVisible( true );
				_frame.setVisible( true );
				++_tireMarkAnimState;
			}
			break;
		case 3:
			_tireLastFrame = 0;
			if( _tireMarkY + _tireMarkHeight > ACHV_Y_POS )
				_tireMarkY -= _tireMarkSpeed;
			++_tireMarkAnimState;
			break;
		case 4:
			_tireLastFrame = 1;
			if( _tireMarkY + _tireMarkHeight > ACHV_Y_POS )
				_tireMarkY -= _tireMarkSpeed;
			else
			_tireMarkAnimState = 5;
			break;
					
		}
		
		// Once above the icon row, only frame 2 is drawn.
		if( _tireMarkY < ACHV_Y_POS )
			_tireLastFrame = 1;
	}

	/** Thinking method. */
	public void think()
	{
		// After the race ends the queue freezes and the current achievement stays shown.
		if ( _achievements.size() > 0 && !_raceIsOver )
		{

			// Each achievement is shown for ACHV_DRAW_TIME (2500 ms) from its add time, less
			// paused time.
			if ( System.currentTimeMillis() - _achvAddTime > ACHV_DRAW_TIME )
			{
				_icons[_achvFrames[_currentAchievement][0]].setVisible( false );
				_frame.setVisible( false );
				
				_achvY = ACHV_Y_POS;
				
				_achievements.removeElementAt( 0 );
				if ( _achievements.size() > 0 )
				{
					_currentAchievement = ( ( Integer )_achievements.firstElement() ).intValue();
					
					prepareAchvmName();
				}

				_achvAddTime = System.currentTimeMillis();
				
				_tireMarkY = GameLogic.height * 2 / 3;
				_tireMarkAnimState = 0;
				
				_icons[_achvFrames[_currentAchievement][0]].setFrame( _achvFrames[_currentAchievement][1] );
			}

			thinkTireMarkAnim(); // Tire mark animating
		}
	}
	
	/** Updates its achievement descriptions. */
	public static void updateTexts()
	{

		// Array position is the ACHV_ ID. Static, so rerun after GameLogic.strings changes.
		_achvNames = new String[] {
			GameLogic.strings[176],
			GameLogic.strings[177],
			GameLogic.strings[178],
			GameLogic.strings[179],
			GameLogic.strings[180],
			GameLogic.strings[181],
			GameLogic.strings[182],
			GameLogic.strings[183],
			GameLogic.strings[184],
			GameLogic.strings[185],
			GameLogic.strings[186],
			GameLogic.strings[187],
			GameLogic.strings[188],
			GameLogic.strings[189],
			GameLogic.strings[190],
			GameLogic.strings[284]				
		};
		
		_achvDescriptions = new String[]{
			GameLogic.strings[192],
			GameLogic.strings[193],
			GameLogic.strings[194],
			GameLogic.strings[195],
			GameLogic.strings[196],
			GameLogic.strings[197],
			GameLogic.strings[198],
			GameLogic.strings[199],
			GameLogic.strings[200],
			GameLogic.strings[201],
			GameLogic.strings[202],
			GameLogic.strings[203],
			GameLogic.strings[204],
			GameLogic.strings[205],
			GameLogic.strings[191],
			GameLogic.strings[285]
		};
		
	}
	
	/** Prepares achievement icon name banner. */
	private void prepareAchvmName()
	{

		String achvName = _achvNames[_currentAchievement];
		if ( _currentAchievement == ACHV_CITY1 )
		{
			// Everything up to and including "]" is replaced by the country, so "[X] Tour" becomes
			// the country name plus " Tour".
			achvName = _countryName + achvName.substring( achvName.indexOf( "]" ) + 1 );
		}
		
		// Banner width.
		int achvmWidth = _frame.getWidth() + ( GameLogic.width - _frame.getX() - _frame.getWidth() ) * 3;
		if ( achvName.indexOf( " " ) == -1 && _font.stringWidth( achvName ) > achvmWidth )		// a single word that does not fit widens the banner
		{
			achvmWidth = _font.stringWidth( achvName );
		}	
		
		_achvmIconName.setSize( achvmWidth, 100 );
		_achvmIconName.setText( achvName, "", 1, _font, _gFont ,Graphics.HCENTER | Graphics.TOP);
		_achvmIconName.setTextColors( _color, _color );
		_achvmIconName.setHeader(null);
		_achvmIconName.setVAnchor(Graphics.TOP);

		// Centred under the tire mark and clamped to the right screen edge only.
		int nameX = _tireMark.getX() + _tireMark.getWidth() / 2 - achvmWidth / 2;
		if ( nameX + achvmWidth > GameLogic.width )
		{
			nameX = GameLogic.width - achvmWidth;
		}
		
		_achvmIconName.setPosition( nameX, _frame.getY() + _frame.getHeight() );
		
		if ( GameLogic.getSFXPlayer().isEnabled() )
		{
			GameLogic.getSFXPlayer().play( 1 );
		}

	}
	
	/** Prepares row for achievement list.
		@param achvmID Achievement ID. */
	private Row prepareListRow( int achvmID )
	{
		ImageLabel imgLabel = new ImageLabel( _spriteIDs[_achvFrames[achvmID][0]], 25);
		imgLabel.setFrame( _achvFrames[achvmID][1] );
		imgLabel.setAnchor(Graphics.HCENTER);
				
        String achvsNum = "";
        // A count prefix like "3x " appears only for counts above 1.
        if ( _achvsCounter[achvmID] > 1 )
        {
            achvsNum += _achvsCounter[achvmID] + "x ";
        }
		String name = _achvNames[achvmID];
		String description = _achvDescriptions[achvmID];
				
        if ( achvmID == ACHV_CITY1 )
        {
            name = _countryName + name.substring( name.indexOf( "]" ) + 1 );
            // Description keeps the text before "[" and ends with the country name and a full
            // stop.
            description = description.substring( 0, description.indexOf( "[" ) ) + _countryName + ".";
        }
		
		TextLabel textLabel = new TextLabel( achvsNum + name + "\n" + description, 1, _font, _gFont, 75 );
		textLabel.setAnchor(Graphics.LEFT);
		
		Cell[] cells = new Cell[] { imgLabel, textLabel };
		
		return new Row( _achvmList.getWidth(), cells);
	}
	
	/** Prepares achievement list. */
	public void prepareAchvmList()
	{
		// Next() and prev() scroll by this, so it must be set before the list is navigated.
		_achvListRowHeight = ACHVLIST_ROW_HEIGHT;
		
		if ( getTotalAchvCount() > 0 )
		{
			Row[] rows = new Row[getUniqueAchvCount()];
			int rowNum = 0;


			int menuWidth = GameLogic.width-_listOffsetX;
			// With more than two rows the scrollbar width is reserved.
			if (getUniqueAchvCount() > 2)	menuWidth = GameLogic.width - ACHVLIST_SCRBAR_WIDTH - _listOffsetX;

			_achvmList.setSize( menuWidth - 2, 303 );
			_achvmList.reset();
				
			if ( _achvsCounter[ACHV_CITY1] > 0 )
			{
				// The country achievement is always listed first; the rest follow in ID order.
				rows[rowNum++] = prepareListRow( ACHV_CITY1 );
				if ( rows[0].getHeight() > _achvListRowHeight )
					_achvListRowHeight = rows[0].getHeight();
			}
			for ( int i = 0; i < NUMBER_OF_ACHVS; i++ )
			{
				if ( _achvsCounter[i] > 0 && i != ACHV_CITY1 )
				{
					rows[rowNum] = prepareListRow( i );
												
					if ( rows[rowNum].getHeight() > ACHVLIST_ROW_HEIGHT )
					{
						if (rows[rowNum].getHeight() > _achvListRowHeight)
							_achvListRowHeight = rows[rowNum].getHeight();
					}
							
					rows[rowNum].setSize( rows[rowNum].getWidth(), 75 );
					rowNum++;
				}
			}
						
			// All rows get one height: the larger of ACHVLIST_ROW_HEIGHT and the tallest row.
			for (int i = 0; i < rows.length; i++)
			 	rows[i].setSize(rows[i].getWidth(), _achvListRowHeight);

			_achvmList.setRows( rows, 2 );
			_achvmList.setFocusVisible(false);
			// Static, so this sets the scrollbar colour for every Container.
			Container.scrollbarColor = 0xff5c5d5f;
			_achvmList.setPosition(_listOffsetX,GameLogic.mapBackgroundY + ACHVLIST_MARG_UP );
			_achvmList.setVAnchor(Graphics.TOP);
		}
		else
		{
			_achvmList.setSize( GameLogic.width-0 - ACHVLIST_SCRBAR_WIDTH - 0, 309 );
			_achvmList.setText( GameLogic.strings[175], "", 1, _font, _gFont ,Graphics.HCENTER);
			_achvmList.setVAnchor(Graphics.VCENTER);
			_achvmList.setHeader(null);
			_achvmList.setPosition(10,GameLogic.mapBackgroundY + ACHVLIST_MARG_UP );
		}
		
		_achvmList.setTextColors(0xffffffff, 0xffffffff);

	}
	
	private final int ACHVLIST_SCRBAR_WIDTH = 7;
	
	private final int ACHV_DRAW_TIME = 2500;
	
	public final int ACHVLIST_MARG_UP = 3, ACHVLIST_MARG_DOWN = 3;
	
	/**
	 * Rows indexed by ACHV_ ID: column 0 picks _icons / _spriteIDs entry, column 1 the sprite
	 * frame.
	 */
	private final int[][] _achvFrames = 
	{ 
		{ 0, 2 },			// ACHV_FIRSTBLOOD
		{ 0, 7 },			// ACHV_WASTED
		{ 0, 6 },			// ACHV_CRISPY
		{ 1, 6 },			// ACHV_PERFORATED
		{ 1, 3 },			// ACHV_VAPORIZED
		{ 0, 4 },			// ACHV_SPEC_DELIVERY
		{ 0, 1 },			// ACHV_BRONZE
		{ 1, 0 },			// ACHV_SILVER
		{ 0, 0 },			// ACHV_GOLD
		{ 1, 5 },			// ACHV_IM_FAST
		{ 1, 4 },			// ACHV_IM_ARMORED
		{ 0, 3 },			// ACHV_RACE
		{ 1, 7 },			// ACHV_SPEED
		{ 1, 1 },			// ACHV_DEATHBRINGER
		{ 1, 2 },			// ACHV_CITY1
		{ 0, 8 }			// ACHV_LASER
	};
	
	/**
	 * Same order as the sprites loaded into _icons in loadGraphics().
	 */
	private final int[] _spriteIDs = { 68,74 };

//// BEGIN PRIVATE PART ////

	/** Container with achievement counters.
				Counters are incremented everytime player is awarded with particular achievement. */
	private byte[]				_achvsCounter;						
	
	private Container 			_achvmList;
	private Container			_achvmIconName;
	
	private GraphicFont			_gFont;
		
	private Sprite				_frame;
	private Sprite[]			_icons;
	private Sprite				_tireMark;
	
	private int					_tireMarkSpeed						= 15;							// Speed of the falling tire mark
	private int					_tireMarkHeight;
	private int					_tireFirstFrame						= 2;							// What frame should be current first to render
	private int					_tireLastFrame						= 2;							// Frame to which tire mark animates
	
	private int					_achvListRowHeight;
	private final int			_listOffsetX = 0;													// Where to place achievementlist
	/**
	 * 320 high gives 75, the same fixed row height set in prepareAchvmList.
	 */
	private final int			ACHVLIST_ROW_HEIGHT = GameLogic.height * 15 / 64;
	private final int 			ACHV_Y_POS;															// Final tire mark animation y position
	
	/** x coord where achievement icon gets pasted on */
	private int					_achvX;						
	/** y coord where achievement icon gets pasted on */					
	private int					_achvY;									
	
	private Vector				_whichAIHitPlayer;												// Keeps track of AI cars that hit the player (wasted achievement test)
	/**
	 * Queue of Integer IDs; the head is the one on screen.
	 */
	private Vector				_achievements;
	private Vector				_aiCarIsDeadForAWhile;								
	
	private Vector				_achvmNameParts;
	private Vector				_achvmNamePartsPositionsX;
	
	private String				_countryName;															// Country name, replacement for the bracketed tag

	private Vector				_allCars;

	private int					_tireMarkAnimState;
	private int					_tireMarkY;
	private Car					_player;
	private int					_currentAchievement;

	private Font				_font;
	private int 				_destrAICarsCount;														// Incremented when player destroys an AI car
	private int					_destroyedCars;
	private int 				_color;
	private long				_achvAddTime;
	private boolean 			_raceIsOver;
	private boolean				_isFirstHit;														// For FirstBlood checking	
	private boolean				_isPaused;
	/** Time the pause started; used to exclude paused time from the achievement display time. */
	private long				_pauseTime;
	
}
