/*
 * Keeps three ten-entry leaderboards (deathmatch, time attack, race), each a pair of parallel name
 * and cumulative-score vectors, plus a flat array of per-track best scores. The class also draws
 * these boards as a screen: an icon bar selects the ranking, and a scrollable list shows it. A
 * score enters through addScoreForEventOnTrack, which raises a track's best, adds the gain to the
 * player's cumulative entry and re-sorts that board. The total view is rebuilt on demand by
 * summing each name across the three boards. The boards are filled from defaults by resetRankings
 * or from comma-separated records by loadRankings, and written back by saveRankings. Every score
 * operation finds the player by _nickname, and drawing and list building need loadGraphics and
 * setFont to have run first.
 */
package com.lannolor.motor;

import com.lannolor.agave.IData;
import com.lannolor.agave.menu.Cell;
import com.lannolor.agave.menu.Container;
import com.lannolor.agave.menu.Row;
import com.lannolor.agave.menu.TextLabel;
import com.lannolor.agave.ui.Sprite;
import com.lannolor.agave.utils.Vector;
import com.lannolor.physics2d.Engine;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Rankings {
    /**
     * Ranking type codes, which also serve as the icon index in the bar and as the slot of the
     * selection rectangle, so their order must match the icon layout.
     */
    public static final int RANKING_TOTAL = 0;
    public static final int RANKING_DEATHMATCH = 1;
    public static final int RANKING_TIMEATTACK = 2;
    public static final int RANKING_RACE = 3;
    
    /**
     * Each board holds exactly this many entries, and saving and loading read and write exactly
     * this many name/score pairs.
     */
    private static final int NUMBER_OF_NAMES = 10;
    private static final int NUMBER_OF_RANKINGS = 4;
    /**
     * Only the initial container height; prepareContainer resizes the list afterwards.
     */
    private static final int LIST_HEIGHT = 150;
    /**
     * Side margin of the list: the list width is the screen width minus this value on each side.
     */
    private static final int LIST_MARGINW = 7;
    
    /**
     * Default names that resetRankings puts into all three boards in this order.
     */
    private final String DEFAULT_NAMES[] = {
            "\u9f99\u5934\u8001\u5927", "\u514b\u74e6\u5c14\u65af\u57fa",
            "\u963f\u5c14\u5df4\u65af", "\u535a\u52a0\u7279", "\u5f17\u96f7\u59c6",
            "\u5f17\u5170\u514b", "\u9c8d\u52c3", 
            "\u5e93\u73c0", "\u6234\u5c14",
            "\u7ea6\u7ff0" };
            
    /**
     * Default cumulative scores, already in descending order as sortHighscores assumes; the tenth
     * entry is 0.
     */
    private final int DEFAULT_SCORES_DEATHMATCH[] = {3000000, 2600000, 2300000, 2000000, 1600000, 1300000, 
                                   1000000, 600000, 400000, 0};
    private final int DEFAULT_SCORES_TIME_ATTACK[] = {3000000, 2750000, 2450000, 2000000, 1750000, 1450000,
                                   1000000, 750000, 350000, 0};
    private final int DEFAULT_SCORES_RACE[] = {3000000, 2650000, 2250000, 2000000, 1650000, 1250000, 
            1000000, 650000, 250000, 0};
    
    /**
     * Index i of a names vector and index i of its scores vector form one entry, so every insert,
     * remove and set must touch both vectors.
     */
    Vector                  _namesDeathmatch;
    Vector                  _scoresDeathmatch;
    Vector                  _namesTimeAttack;
    Vector                  _scoresTimeAttack;
    Vector                  _namesRace;
    Vector                  _scoresRace;
    /**
     * Total view, built by prepareTotalRanking; it stays null until the total ranking is first
     * shown.
     */
    Vector                  _namesTotal;
    Vector                  _scoresTotal;
    /**
     * Per-track best scores in groups of three: deathmatch at track*3, time attack at track*3+1
     * and race at track*3+2. The array is null until clearRankings allocates it.
     */
    int                     _trackHighscores[];
    private int             _rankingType;
    private Sprite        _imgIconBar;
    private Sprite        _imgRankingIcons;
    
    
    /**
     * Start values only; loadGraphics overwrites both fields from the top bar height and the bar
     * image.
     */
    private static int      _iconBarY = 44;
    private static int     _iconBarHeight = 27;
    
    private static final int COLOR_SELECTION = 0xffb8f4ff;
    
    private static final int ICONS_SPACE = 4;
    /**
     * Left x of the first ranking icon, set in loadGraphics so that four icons and their three
     * gaps are centred on the screen.
     */
    private int             _iconsX;

    private static Rankings    _instance;

    /**
     * Name used as the key to find the player's entry in every board.
     */
    private String          _nickname;
    /**
     * Read cursor into the save string being parsed; it is reset to 0 before each record.
     */
    private int             _savePosition;

    Container               _rankingsList;
    /**
     * Index of the player's row in the list on screen; draw uses it to highlight that row.
     */
    private int             _playerPosInList;
    
    private Font            _font;
    
    /**
     * Only creates empty boards; resetRankings or loadRankings must fill them before any method
     * reads an entry or the track array.
     */
    public Rankings() {
        super();
        _namesDeathmatch = new Vector();
        _scoresDeathmatch = new Vector();
        _namesTimeAttack = new Vector();
        _scoresTimeAttack = new Vector();
        _namesRace = new Vector();
        _scoresRace = new Vector();
        _rankingsList = new Container(GameLogic.width - 2*LIST_MARGINW, LIST_HEIGHT,
                Resources.STRZ);
    }
    
    /**
     * For the total view, prepareTotalRanking runs before prepareContainer reads _namesTotal and
     * _scoresTotal.
     */
    public void changeRanking(int newType) {
        if (newType == RANKING_TOTAL) prepareTotalRanking();
        _rankingType = newType;
        prepareContainer(_rankingType);
    }
    
    /**
     * Tiles the bar image across the screen and frames it with a black line one pixel above and
     * one pixel below. It then draws the bright arrow at each end, with transform 2 mirroring the
     * left one, and draws the four ranking icons centred vertically in the bar.
     */
    private void drawIconBar(Graphics g) {
        for (int i = 0; i < GameLogic.width; i += _imgIconBar.getWidth()) {
            _imgIconBar.setPosition(i, _iconBarY);
            _imgIconBar.paint(g);
        }
        g.setColor(0xff000000);
        g.drawLine(0, _iconBarY-1, GameLogic.width, _iconBarY-1);
        g.drawLine(0, _iconBarY+_iconBarHeight+1, GameLogic.width, _iconBarY+_iconBarHeight+1);
        // Draw arrows
        int arrowsPosY = _iconBarY + (_iconBarHeight - GameLogic.menuArrowBright.getHeight())/2;
        GameLogic.menuArrowBright.setTransform(0);
        GameLogic.menuArrowBright.setPosition(GameLogic.width-GameLogic.menuArrow.getWidth()-5,
                arrowsPosY);
        GameLogic.menuArrowBright.paint(g);
        // Mirrored arrow on the left side
        GameLogic.menuArrowBright.setTransform(2);
        GameLogic.menuArrowBright.setPosition(5, arrowsPosY);
        GameLogic.menuArrowBright.paint(g);
        // Draw the ranking icons
        int iconY = _iconBarY + (_iconBarHeight - _imgRankingIcons.getHeight())/2;
        for (int i = 0; i < NUMBER_OF_RANKINGS; ++i) {
            // The icons come from frames 11 down to 8 of the sheet, one per ranking type in type
            // order.
            _imgRankingIcons.setFrame(11 - i);
            _imgRankingIcons.setPosition(_iconsX + i *(_imgRankingIcons.getWidth() + ICONS_SPACE), iconY);
            _imgRankingIcons.paint(g);
        }
    }
    
    private void drawRatingsName(Graphics g) {
        // The extra tile covers the remainder of the width; for example, a width of 240 with
        // 100-pixel tiles draws 3 tiles covering 300 pixels.
        for (int i = 0; i < GameLogic.width/GameLogic.imgTitleBar.getWidth() + 1; i++) {
            GameLogic.imgTitleBar.setPosition(GameLogic.imgTitleBar.getWidth()*i,
                    _iconBarY + _iconBarHeight);
            GameLogic.imgTitleBar.paint(g);
        }
        g.setColor(COLOR_SELECTION);
        String name;
        switch (_rankingType) {
        case RANKING_DEATHMATCH:
            name = GameLogic.strings[131];
            break;
        case RANKING_TIMEATTACK:
            name = GameLogic.strings[132];
            break;
        case RANKING_RACE:
            name = GameLogic.strings[130];
            break;
        default: // RANKING_TOTAL
            name = GameLogic.strings[92];
            break;
        }
        // Centres the title vertically in the title bar using the font passed to setFont, so
        // setFont must be called before drawing.
        int posY = GameLogic.imgTitleBar.getY() + (GameLogic.imgTitleBar.getHeight() -
                _font.getHeight())/2; 
        // The title is centred on halfWidth.
        g.drawString(name, GameLogic.halfWidth, posY, Graphics.HCENTER | Graphics.TOP);
    }
    
    private void drawSelectionRectangle(Graphics g) {
        // Gives the same left edge as _iconsX, where 12 is the three ICONS_SPACE gaps between four
        // icons; an icon width of 30 gives halfWidth - 66.
        int iconX = GameLogic.halfWidth - (_imgRankingIcons.getWidth()*4 + 12)/2;
        int iconY = _iconBarY + (_iconBarHeight - _imgRankingIcons.getHeight())/2;
        
        g.setColor(COLOR_SELECTION);
        // The inner rectangle covers exactly the icon, because drawRect with width w-1 spans w
        // pixels, and the outer one is one pixel larger on each side, giving a two-pixel frame.
        g.drawRect(_rankingType*(_imgRankingIcons.getWidth() + ICONS_SPACE) + iconX,
                          iconY, _imgRankingIcons.getWidth()-1 , _imgRankingIcons.getHeight()-1);
        g.drawRect(_rankingType*(_imgRankingIcons.getWidth() + ICONS_SPACE) + iconX - 1,
                iconY - 1, _imgRankingIcons.getWidth()+1 , _imgRankingIcons.getHeight()+1);
    }
    
    public void draw(Graphics g) {
        // Map background
        GameLogic.drawMapBackgroundImg(g);
        
        // variables used by title bar drawing routine
        int i = (GameLogic.topBarHeight - g.getFont().getHeight()) / 2;

        g.setColor(0xffffffff);
        drawIconBar(g);
        drawRatingsName(g);
        drawSelectionRectangle(g);

        // Highlight player name
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        
        g.setClip(0, _rankingsList.getY(), GameLogic.width, _rankingsList.getHeight());
        g.setColor(COLOR_SELECTION);
        Row row = _rankingsList.getRowAt(_playerPosInList);
        // Row y is in list coordinates, so adding getTransY keeps the highlight on the row while
        // the list scrolls. The highlight is filled before the list is drawn so that the text lies
        // on top of it.
        g.fillRect(row.getX(), row.getY() + _rankingsList.getTransY(), row.getWidth(), row.getHeight());
        _rankingsList.draw(g);
        
        g.setClip(clipX, clipY, clipW, clipH);
    }
    
    public int getHighscoreForEventOnTrack(int track, int type) {
        // Takes an event type from 4 to 6, and subtracting 4 gives the slot within the track's
        // group; track 2 with type 5 reads index 7.
        return _trackHighscores[track*3 + type - 4];
    }
    
    /**
     * Creates the single shared instance on first use.
     */
    public static Rankings getInstance() {
        if (_instance == null)
            _instance = new Rankings();

        return _instance;
    }
    
    public int getHighscoreForEvent(int type) {
        // Event type 6 maps to RANKING_RACE (3) and then to slot 2. Any unknown type maps to
        // RANKING_TOTAL, which also reads slot 0. The loop returns the best value over all tracks,
        // or 0 if none is higher.
        type = getRankingTypeFromEventType(type);
        // Track slots start with deathmatch at 0, ranking types start at 1
        int slot = type > 0 ? type - 1 : 0;
        int hiscore = 0;
        for (int i = 0; i < WorldMap.NUMBER_OF_TRACKS; ++i) {
            if (_trackHighscores[i*3+slot] > hiscore) {
                hiscore = _trackHighscores[i*3+slot];
            }
        }
        return hiscore;
    }
    
    private void sortHighscores() {
        sortHighscores(RANKING_DEATHMATCH);
        sortHighscores(RANKING_TIMEATTACK);
        sortHighscores(RANKING_RACE);
    }
    
    /**
     * Moves only the player's entry, so it assumes the other entries are already in descending
     * order; the nickname must be present in the chosen board.
     */
    private void sortHighscores(int type) {
        Vector names;
        Vector scores;
        switch (type) {
        case RANKING_DEATHMATCH:
            names = _namesDeathmatch;
            scores = _scoresDeathmatch;
            break;
        case RANKING_TIMEATTACK:
            names = _namesTimeAttack;
            scores = _scoresTimeAttack;
            break;
        case RANKING_RACE:
            names = _namesRace;
            scores = _scoresRace;
            break;
        default:
            names = _namesDeathmatch;
            scores = _scoresDeathmatch;
            break;
        }
        // Remove the player
        int playerPos = names.indexOf(_nickname);
        int playerScore = ((Integer)scores.elementAt(playerPos)).intValue();
        scores.removeElementAt(playerPos);
        names.removeElementAt(playerPos);
        // Add it back at the correct position
        int insertPos = scores.size();
        for (int i = scores.size() - 1; i >= 0; --i) {
            if (((Integer)scores.elementAt(i)).intValue() <= playerScore) {
                insertPos = i;
            }
        }
        if (insertPos < scores.size()) {
            scores.insertElementAt(new Integer(playerScore), insertPos);
            names.insertElementAt(_nickname, insertPos);
        } else {
            scores.addElement(new Integer(playerScore));
            names.addElement(_nickname);
        }
    }
    
    /**
     * Maps event types 4, 5 and 6 to the three boards; any other value gives RANKING_TOTAL.
     */
    private int getRankingTypeFromEventType(int type) {
        int result = RANKING_TOTAL;
        switch (type) {
        case 4:
            result = RANKING_DEATHMATCH;
            break;
        case 5:
            result = RANKING_TIMEATTACK;
            break;
        case 6:
            result = RANKING_RACE;
            break;
        }
        return result;
    }
    
    public void addScoreForEventOnTrack(int track, int type, int score) {
        // Only a new track best changes anything. With a track best of 500 and a new score of 800,
        // the track slot becomes 800, the player's cumulative score rises by 300, and the board is
        // re-sorted.
        int rankingType = getRankingTypeFromEventType(type);
        int hiscore = getHighscoreForEventOnTrack(track, type);
        if (score > hiscore) {
            // Same index formula as getHighscoreForEventOnTrack.
            _trackHighscores[track*3+type - 4] = score;
            Vector names = getNamesVector(rankingType);
            Vector scores = getScoresVector(rankingType);
            
            int playerIndex = names.indexOf(_nickname);
            int currentScore = ((Integer)scores.elementAt(playerIndex)).intValue();
            currentScore += score - hiscore;
            scores.setElementAt(new Integer(currentScore), playerIndex);
            sortHighscores(rankingType);
        }
    }
    
    /**
     * Zeroes the player's entry in each board and replaces the track bests with a fresh zeroed
     * array of 45 slots. sortHighscores then moves the player to the first slot whose score is at
     * most 0.
     */
    public void resetPlayersScore() {
        int playerPos = _namesDeathmatch.indexOf(_nickname);
        _scoresDeathmatch.setElementAt(new Integer(0), playerPos);
        playerPos = _namesTimeAttack.indexOf(_nickname);
        _scoresTimeAttack.setElementAt(new Integer(0), playerPos);
        playerPos = _namesRace.indexOf(_nickname);
        _scoresRace.setElementAt(new Integer(0), playerPos);
        _trackHighscores = new int[45];
        sortHighscores();
    }

    /**
     * Only the race board is checked. When the name is missing, the tenth entry of each board is
     * removed and the nickname is appended, so each board keeps ten entries and the nickname takes
     * over the score left in the scores vector at that slot. The boards must already hold ten
     * entries.
     */
    public void setPlayerNickname(String nickname) {
        _nickname = nickname;
        
        // Check if player nickname is in list
        if (_namesRace.indexOf(nickname) == -1) {
            // If not, substitute last player in list
            _namesDeathmatch.removeElementAt(NUMBER_OF_NAMES -1);
            _namesDeathmatch.addElement(_nickname);
            _namesTimeAttack.removeElementAt(NUMBER_OF_NAMES -1);
            _namesTimeAttack.addElement(_nickname);
            _namesRace.removeElementAt(NUMBER_OF_NAMES -1);
            _namesRace.addElement(_nickname);
        }
    }

    public void setFont(Font font) {
        _font = font;
    }
    
    /**
     * Also allocates a fresh zeroed track array, which resetRankings and loadTracks then write
     * into.
     */
    private void clearRankings() {
        _namesDeathmatch.removeAllElements();
        _namesTimeAttack.removeAllElements();
        _namesRace.removeAllElements();
        _scoresDeathmatch.removeAllElements();
        _scoresTimeAttack.removeAllElements();
        _scoresRace.removeAllElements();
        
        _trackHighscores = new int[45];
    }

    /**
     * Fills all three boards with the same default names and their own default scores, and clears
     * every track best.
     */
    public void resetRankings() {
        clearRankings();
        
        // Players
        for (int i = 0; i < NUMBER_OF_NAMES; ++i) {
            _namesDeathmatch.addElement(DEFAULT_NAMES[i]);
            _scoresDeathmatch
                    .addElement(new Integer(DEFAULT_SCORES_DEATHMATCH[i]));
            _namesTimeAttack.addElement(DEFAULT_NAMES[i]);
            _scoresTimeAttack.addElement(new Integer(
                    DEFAULT_SCORES_TIME_ATTACK[i]));
            _namesRace.addElement(DEFAULT_NAMES[i]);
            _scoresRace.addElement(new Integer(DEFAULT_SCORES_RACE[i]));
        }
        
        // Tracks
        for (int i = 0; i < WorldMap.NUMBER_OF_TRACKS; ++i) {
            _trackHighscores[i*3] = 0;
            _trackHighscores[i*3+1] = 0;
            _trackHighscores[i*3+2] = 0;
        }
        
        // Until setPlayerNickname is called, the player is the last default name, which holds the
        // 0 score.
        _nickname = _namesDeathmatch.elementAt(_namesDeathmatch.size()-1)
                .toString();
    }
    
    /**
     * Writes the race, time attack and deathmatch boards to records 2, 3 and 4 and the track bests
     * to record 5, advancing the progress counter by 2 after each write.
     */
    public void saveRankings(IData data) {
        saveRankingRace(data);
        GameLogic.incProgress(2);
        saveRankingTimeAttack(data);
        GameLogic.incProgress(2);
        saveRankingDeathmatch(data);
        GameLogic.incProgress(2);
        saveTracks(data);
        GameLogic.incProgress(2);
    }
    
    public void saveRankingRace(IData data) {
        saveRanking(_namesRace, _scoresRace, data, 2);
    }
    
    public void saveRankingTimeAttack(IData data) {
        saveRanking(_namesTimeAttack, _scoresTimeAttack, data,
                3);
    }
    
    public void saveRankingDeathmatch(IData data) {
        saveRanking(_namesDeathmatch, _scoresDeathmatch, data,
                4);
    }
    
    /**
     * Writes three values per track, each followed by a comma, including the last. The loader
     * reads every token up to the next comma, so it needs that trailing comma.
     */
    public void saveTracks(IData data) {
        StringBuffer save = new StringBuffer();
        final String comma = ",";
        for (int i = 0; i < WorldMap.NUMBER_OF_TRACKS; ++i) {
            save.append(_trackHighscores[i*3]).append(comma);
            save.append(_trackHighscores[i*3+1]).append(comma);
            save.append(_trackHighscores[i*3+2]).append(comma);
        }
        data.save(save.toString(), 5);
    }
    
    /**
     * Writes "name,score," for each of the ten entries into one record at the given index.
     */
    private void saveRanking(Vector names, Vector scores, IData data, int index) {
        StringBuffer save = new StringBuffer();
        final String comma = ",";
        for (int i = 0; i < NUMBER_OF_NAMES; ++i) {
            save.append(names.elementAt(i)).append(comma);
            save.append(scores.elementAt(i)).append(comma);
        }
        data.save(save.toString(), index);
    }
    
    /**
     * Collects the distinct names from the three boards in first-seen order and sums each name's
     * scores over the boards where it appears. A name with 1000 in deathmatch and 200 in race that
     * is missing from time attack totals 1200. The sums are then inserted into a descending list.
     */
    private void prepareTotalRanking() {
        Vector allNicknames = new Vector();
        Vector allNameVectors[] = new Vector[NUMBER_OF_RANKINGS - 1];
        Vector allScoreVectors[] = new Vector[NUMBER_OF_RANKINGS - 1];
        
        allNameVectors[0] = _namesDeathmatch;
        allScoreVectors[0] = _scoresDeathmatch;
        allNameVectors[1] = _namesTimeAttack;
        allScoreVectors[1] = _scoresTimeAttack;
        allNameVectors[2] = _namesRace;
        allScoreVectors[2] = _scoresRace;
        
        _namesTotal = new Vector();
        _scoresTotal = new Vector();
        
        for (int i = 0; i < allNameVectors.length; ++i) {
            Vector nameVector = allNameVectors[i];
            for (int j = 0; j < nameVector.size(); ++j) {
                String nick = nameVector.elementAt(j).toString();
                if (allNicknames.indexOf(nick) == -1) {
                    allNicknames.addElement(nick);
                }
            }
        }
        
        for (int i = 0; i < allNicknames.size(); i++) {
            int sum = 0;
            String nick = allNicknames.elementAt(i).toString();
            for (int j = 0; j < allNameVectors.length; ++j) {
                Vector nameVector = allNameVectors[j];
                int nickIndex = nameVector.indexOf(nick);
                if (nickIndex != -1) {
                    sum += ((Integer)allScoreVectors[j].elementAt(nickIndex)).intValue();
                }
            }
            // Insert in total ranking
            int insertPos = 0;
            for (int j = 0; j < _scoresTotal.size(); ++j) {
                if (((Integer)_scoresTotal.elementAt(j)).intValue() > sum) {
                    insertPos++;
                }
            }
            _scoresTotal.insertElementAt(new Integer(sum), insertPos);
            _namesTotal.insertElementAt(nick, insertPos);
        }
        
        // If player is out of ranking, move him to the last position
        int playersPos = _namesTotal.indexOf(_nickname);
        if (playersPos >= NUMBER_OF_NAMES) {
            _namesTotal.setElementAt(_namesTotal.elementAt(playersPos), 9);
            _scoresTotal.setElementAt(_scoresTotal.elementAt(playersPos), 9);
        }
        
        // Adjust size to maximum
        _scoresTotal.setSize(NUMBER_OF_NAMES);
        _namesTotal.setSize(NUMBER_OF_NAMES);
    }
    
    private int getNextSaveTokenInt(String save) {
        return Integer.parseInt(getNextSaveTokenString(save));
    }
    
    /**
     * Any type other than the three boards selects the total view, which is null until
     * prepareTotalRanking has run.
     */
    private Vector getNamesVector(int type) {
        Vector nameVector;
        switch (type) {
        case RANKING_DEATHMATCH:
            nameVector = _namesDeathmatch;
            break;
        case RANKING_TIMEATTACK:
            nameVector = _namesTimeAttack;
            break;
        case RANKING_RACE:
            nameVector = _namesRace;
            break;
        default:
            nameVector = _namesTotal;
            break;
        }
        return nameVector;
    }
    
    private Vector getScoresVector(int type) {
        Vector scoreVector;
        switch (type) {
        case RANKING_DEATHMATCH:
            scoreVector = _scoresDeathmatch;
            break;
        case RANKING_TIMEATTACK:
            scoreVector = _scoresTimeAttack;
            break;
        case RANKING_RACE:
            scoreVector = _scoresRace;
            break;
        default:
            scoreVector = _scoresTotal;
            break;
        }
        return scoreVector;
    }
    
    /**
     * Returns the text from the cursor to the next comma and moves the cursor past that comma;
     * from cursor 0, "ab,12," yields "ab" and then "12", leaving the cursor at 6.
     */
    private String getNextSaveTokenString(String save) {
        int nextCommaPos = save.indexOf(",", _savePosition);
        String token = save.substring(_savePosition, nextCommaPos);
        _savePosition = nextCommaPos + 1;
        return token;
    }
    
    /**
     * Sums the player's cumulative scores over the three boards, so the nickname must be present
     * in each of them.
     */
    public int getPlayersTotalScore() {
        int result = 0;
        int playerPos = _namesDeathmatch.indexOf(_nickname);
        result += ((Integer)_scoresDeathmatch.elementAt(playerPos)).intValue();
        playerPos = _namesTimeAttack.indexOf(_nickname);
        result += ((Integer)_scoresTimeAttack.elementAt(playerPos)).intValue();
        playerPos = _namesRace.indexOf(_nickname);
        result += ((Integer)_scoresRace.elementAt(playerPos)).intValue();
        return result;
    }
    
    /**
     * Reads the records in the same order and at the same indexes as saveRankings. clearRankings
     * runs first so that entries are not appended to old ones and the track array exists.
     */
    public void loadRankings(IData data) {
        clearRankings();
        loadRanking(_namesRace, _scoresRace, data, 2);
        loadRanking(_namesTimeAttack, _scoresTimeAttack, data, 3);
        loadRanking(_namesDeathmatch, _scoresDeathmatch, data, 4);
        loadTracks(data);
    }
    
    /**
     * Appends ten name/score pairs parsed from the record, so the output vectors should be empty
     * beforehand.
     */
    private void loadRanking(Vector outNames, Vector outScores, IData data,
            int index) {
        _savePosition = 0;
        String save = data.loadAsString(index);
        for (int i = 0; i < NUMBER_OF_NAMES; ++i) {
            outNames.addElement(getNextSaveTokenString(save));
            outScores.addElement(new Integer(getNextSaveTokenInt(save)));
        }
    }
    
    /**
     * Reads three comma-terminated integers per track into the array that clearRankings allocated.
     */
    private void loadTracks(IData data) {
        _savePosition = 0;
        String save = data.loadAsString(5);
        for (int i = 0; i < WorldMap.NUMBER_OF_TRACKS; ++i) {
            _trackHighscores[i*3] = getNextSaveTokenInt(save);
            _trackHighscores[i*3+1] = getNextSaveTokenInt(save);
            _trackHighscores[i*3+2] = getNextSaveTokenInt(save);
        }
    }
    
    /**
     * Once the sprites are released, drawing and icon hit-testing need loadGraphics to run again.
     */
    public void disposeGraphics() {
        _imgIconBar = null;
        _imgRankingIcons = null;
    }

    /**
     * Sets the bar position and height that the rest of the screen layout builds on, so it must
     * run before prepareContainer, draw or pointer handling.
     */
    public void loadGraphics() {
        _imgIconBar = GameLogic.loadSprite(Resources.SHOPICONBAR);
        _imgRankingIcons = GameLogic.loadSprite(Resources.SHOPICONSON);
        _iconsX = GameLogic.halfWidth - (_imgRankingIcons.getWidth()*4 + 12)/2;
        _iconBarY = GameLogic.topBarHeight+25;
        _iconBarHeight = _imgIconBar.getHeight();
    }
    
    /**
     * Ignores points outside the bar or the icon strip. Otherwise it divides by the icon step;
     * with 30-pixel icons the step is 34, so x = _iconsX + 70 selects index 2 (time attack). The
     * gap after each icon counts as part of that icon.
     */
    private void selectRankingIconAt(int x, int y) {
        if (y < _iconBarY || y > _iconBarY + _iconBarHeight) return;
        if (x < _iconsX || x >= _iconsX + (_imgRankingIcons.getWidth() + ICONS_SPACE)*NUMBER_OF_RANKINGS) return;
        
        int iconIndex = (x - _iconsX)/(_imgRankingIcons.getWidth() + ICONS_SPACE);
        if (iconIndex != _rankingType) changeRanking(iconIndex);
    }

    public void pointerReleased(int x, int y) {
        selectRankingIconAt(x, y);
        _rankingsList.pointerReleased(x, y);
    }
    
    /**
     * Each arrow's hit area reaches four arrow widths in from its screen edge and spans the bar
     * height.
     */
    private boolean isLeftArrowArea(int x, int y) {
        return(x > 0 && x <= GameLogic.menuArrowBright.getWidth() * 4 &&
               y >= _iconBarY && y <= _iconBarY + _iconBarHeight);
    }
    
    private boolean isRightArrowArea(int x, int y) {
        return(x > GameLogic.width - GameLogic.menuArrowBright.getWidth() * 4 &&
                        x < GameLogic.width &&
                        y >= _iconBarY && y <= _iconBarY+_iconBarHeight);
    }

    /**
     * A press on an arrow is turned into a key press (88 for the previous ranking, 86 for the
     * next); the list only receives presses that fall outside both arrow areas.
     */
    public void pointerPressed(int x, int y) {
        selectRankingIconAt(x, y);
        if (isLeftArrowArea(x, y)) {
            onKeyEvent(88, 0);
        } else if (isRightArrowArea(x, y)) {
            onKeyEvent(86, 0);
        } else {
            _rankingsList.pointerPressed(x, y);
        }
    }

    public void pointerDragged(int x, int y) {
        selectRankingIconAt(x, y);
        _rankingsList.pointerDragged(x, y);
    }
    
    /**
     * Type 0 is a press and type 1 a release, and every pressed key reaches the list before the
     * ranking keys are checked.
     */
    public void onKeyEvent( int key, int type )
    {
            switch ( type )
            {
            case 0: // pressed
                _rankingsList.keyPressed(key);
                switch (key) {
                    case 13:
                    case 86:
                        // Wraps around: the next ranking after 3 is 0, and the previous ranking
                        // before 0 is 3.
                        _rankingType = (_rankingType + 1)% NUMBER_OF_RANKINGS;
                        changeRanking(_rankingType);
                        break;
                    case 11:
                    case 88:
                        _rankingType = (_rankingType + NUMBER_OF_RANKINGS - 1)% NUMBER_OF_RANKINGS;
                        changeRanking(_rankingType);
                        break;
                    // Keys 9 and 15 are passed on to the list as 85 and 87.
                    case 9:
                        _rankingsList.keyPressed(85);
                        break;
                    case 15:
                        _rankingsList.keyPressed(87);
                        break;
                }
                break;

                case 1: // released
                    _rankingsList.keyReleased(key);
                    break;
            }
    }
    
    /**
     * Builds ten rows, each holding an empty position cell, the name, the score and an empty
     * spacer, in that order. prepareContainer then places the list, scrolls it so the player's row
     * is visible and draws the player's labels in black over the highlight that draw fills.
     */
    private void prepareContainer(int rankingType) {
        Row[] rows = new Row[NUMBER_OF_NAMES];
        if (rankingType == RANKING_TOTAL) prepareTotalRanking();
        Vector namesVector = getNamesVector(rankingType);
        Vector scoresVector = getScoresVector(rankingType);
        
        // Scroll to player's name
        int playersPos = namesVector.indexOf(_nickname);
        _playerPosInList = playersPos;
        
        int rowWidth = _rankingsList.getWidth();
        _rankingsList.setTextColors(0xffffffff,  0xffffffff);
        for(int i = 0; i < NUMBER_OF_NAMES; i++ )
        {
            TextLabel posLabel = new TextLabel("", 1, _font, null, 10);
            posLabel.setAnchor(Graphics.HCENTER);
            TextLabel nameLabel = new TextLabel(namesVector.elementAt(i).toString(), 1, _font, null, 40);
            nameLabel.setAnchor(Graphics.LEFT | Graphics.VCENTER);
            String score = ((Integer)scoresVector.elementAt(i)).toString();
            TextLabel scoreLabel = new TextLabel(score, 1, _font, null, 40);
            scoreLabel.setAnchor(Graphics.RIGHT | Graphics.VCENTER);
            TextLabel spaceLabel = new TextLabel("", 1, _font, null, 10);
            spaceLabel.setAnchor(Graphics.HCENTER);
            rows[i] = new Row(rowWidth, new Cell[] {posLabel, nameLabel, scoreLabel, spaceLabel} );
        }
        _rankingsList.setRows(rows, 3);
        _rankingsList.setFocusVisible(false);
        Container.scrollbarColor = 0xff808080;

        // Set position and size
        _rankingsList.setHeader(null);
        int menuY = _iconBarY + _iconBarHeight + GameLogic.imgTitleBar.getHeight();
        // The list runs from just below the title bar down to 10 pixels above mapBackgroundY +
        // 309.
        int menuHeight = GameLogic.mapBackgroundY+309 - menuY - 10;
        _rankingsList.setPosition(LIST_MARGINW, menuY);
        _rankingsList.setSize(rowWidth, menuHeight);
        _rankingsList.setVAnchor(Graphics.VCENTER);
        
        // Scroll to the row
        int rowHeight = _rankingsList.getRowAt(0).getHeight() + 5;
        // Calls next until the scroll offset passes rowHeight*playersPos - height. With a row step
        // of 20, the player at index 9 and a height of 120, that means scrolling past 60. A player
        // near the top makes the bound negative, so the loop does not run.
        while (Engine.abs(_rankingsList.getTransY()) <= rowHeight*playersPos - _rankingsList.getHeight()) {
            _rankingsList.next();
        }
        
        // Change player's name color
        TextLabel nameLabel = (TextLabel)_rankingsList.getRowAt(playersPos).getCellAt(1);
        TextLabel scoreLabel = (TextLabel)_rankingsList.getRowAt(playersPos).getCellAt(2);
        nameLabel.setColor(0xff000000, 1);
        nameLabel.setColor(0xff000000, 2);
        scoreLabel.setColor(0xff000000, 1);
    }

    public void think() {
        // Re-applies the list's current position before its per-frame update.
        _rankingsList.setPosition(_rankingsList.getX(), _rankingsList.getY());
        _rankingsList.think();
    }
}
