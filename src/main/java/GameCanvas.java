import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {
    public static boolean debug = false;
    public static boolean initialized = false;
    boolean keyUp = false;
    private static long lastFrameTime;
    private static short frameDelayMs;
    public static byte scrollMode;
    public final byte[] mainMenuItems;
    public byte[] optionsMenuItems;
    public byte[] settingsMenuItems;
    public byte[] menuItems;
    public byte subMenuState;
    private static int colorShadow;
    private static int colorBackdrop;
    private static int colorHighlight;
    private static int colorText;
    private static int colorSelectedText;
    private static int colorBlack;
    private static int colorTextLight;
    private static int colorTextShadow;
    private static int colorBarLow;
    private static int colorBarMid;
    private static int colorBarHigh;
    private static int colorBarFull;
    private static int colorBarEmpty;
    private static int colorBorder;
    private static int messageY;
    private static int menuY;
    private static int textPadding;
    private static byte defaultWrapLines;
    private static byte wrapLines;
    private static short textWidth;
    public byte savedSubMenuState;
    private static short titleY;
    private short lineSpacing;
    private byte visibleItemCount;
    byte sidebarBlink;
    public static byte passwordCursor;
    public static byte[] passwordDigits;
    public byte menuCursor;
    public byte STATE_PLAYING;
    public byte STATE_SPLASH;
    public byte STATE_MENU;
    public byte STATE_PANEL;
    public byte STATE_NEW_GAME;
    public byte STATE_INFO;
    public byte STATE_MESSAGE;
    public byte STATE_PASSWORD;
    public byte STATE_CONTINUE;
    public byte STATE_GAME_OVER;
    public byte STATE_CUTSCENE;
    public static byte cutscenePhase;
    public static int curtainTop;
    public static int curtainBottom;
    public static int curtainTarget;
    public static int cameraLeadY;
    public static int cutsceneIndex;
    public static byte cutsceneSpeed;
    public static short savedHealth;
    private static boolean finalStageUnlocked;
    public static byte messageTicks;
    public static String messageText;
    public byte subStage;
    boolean transitionReady;
    public byte state;
    public byte previousState;
    private boolean panelOpen;
    private boolean panelClosing;
    public static int viewWidth;
    public static int viewHeight;
    public static int cameraX;
    public static int cameraY;
    public static int cameraRight;
    public static int cameraBottom;
    public static int cameraMarginX;
    public static int cameraSnapX;
    public static int cameraMarginY;
    public static int hudHeight;
    public byte cameraTimer;
    public static int cameraTargetX;
    public static int cameraTargetY;
    public static boolean cameraSnapPending;
    int triggerSpriteType;
    byte triggerSubtype;
    byte savedTriggerMode;
    public static int lastCameraX;
    public static int lastCameraY;
    public static byte stage;
    public static byte lastStage;
    public static int screenWidth;
    public static int screenHeight;
    public static Player2 player;
    public static Actor companion;
    public static Actor bossSprite;
    public static Actor hoveredSprite;
    public static Actor doorSprite;
    public static boolean blinkToggle;
    private boolean textActive;
    String currentText;
    private static LoadProgress splashLoader;
    private static boolean pendingReset;
    private static Font font;
    private static int fontLineHeight;
    private static int textCursorStart;
    private static int textCursorEnd;

    public GameCanvas() {
        this.textActive = false;
        this.mainMenuItems = new byte[]{3, 1, 6, 5, 4, 14, 8};
        this.optionsMenuItems = new byte[]{2, 3, 1, 6, 5, 4, 14, 8};
        this.settingsMenuItems = new byte[]{15, 16, 17, 20};
        this.subMenuState = 0;
        this.savedSubMenuState = 0;
        this.lineSpacing = 18;
        this.visibleItemCount = 3;
        this.sidebarBlink = 0;
        this.menuCursor = 0;
        this.STATE_PLAYING = 0;
        this.STATE_SPLASH = 1;
        this.STATE_MENU = 2;
        this.STATE_PANEL = 3;
        this.STATE_NEW_GAME = 4;
        this.STATE_INFO = 5;
        this.STATE_MESSAGE = 6;
        this.STATE_PASSWORD = 7;
        this.STATE_CONTINUE = 8;
        this.STATE_GAME_OVER = 9;
        this.STATE_CUTSCENE = 10;
        this.subStage = 0;
        this.transitionReady = false;
        this.state = 0;
        this.previousState = 0;
        this.cameraTimer = 0;
        this.savedTriggerMode = 0;
        this.currentText = null;
        this.hudHeight = 20;
        viewWidth = this.screenWidth = getWidth();
        screenHeight = getHeight();
        viewHeight = screenHeight - this.hudHeight;
        cameraX = 0;
        cameraY = this.hudHeight;
        cameraRight = cameraX + viewWidth;
        cameraBottom = cameraY + viewHeight;
        cameraMarginX = viewWidth - (viewWidth >> 2) - (viewWidth >> 3);
        cameraSnapX = viewWidth >> 3;
        cameraMarginY = viewHeight >> 1;
        textWidth = (short)(viewWidth - 10);
        initialized = true;
        this.state = this.STATE_SPLASH;
        this.subStage = 0;
        GameCanvas.splashLoader = new LoadProgress(0, screenHeight - 4, this.screenWidth, 4);
        run();
    }

    public final void startNewGame() {
        stage = 1;
        LevelMap.loadLevel(this, stage);
        player.reset();
        centerCamera(player.x, player.y);
        lastCameraX = cameraX;
        lastCameraY = cameraY;
        moveCamera(player.x, player.y, (byte) 12);
        try {
            GameAssets.saveGame(player, stage);
        } catch (Exception e) {
        }
    }

    public final void resetGame() {
        pendingReset = false;
        stage = 1;
        player.reset();
        try {
            GameAssets.saveGame(player, stage);
        } catch (Exception e) {
        }
    }

    private final void advanceStage() {
        stage++;
        if (!LevelMap.loadLevel(this, stage)) {
            player.lives = 0;
            stage = 1;
            LevelMap.loadLevel(this, stage);
        }
        player.clearBullets();
        try {
            GameAssets.saveGame(player, stage);
        } catch (Exception e) {
        }
        centerCamera(player.x, player.y);
        moveCamera(player.x, player.y, (byte) 12);
        lastCameraX = cameraX;
        lastCameraY = cameraY;
        player.pendingAction = (byte)10;
        player.flashTicks = -1;
        this.panelClosing = true;
        pendingReset = false;
    }

    private final void startCutscene(byte stageId) {
        GameAssets.playMusic(15);
        cutscenePhase = 0;
        curtainTop = 0;
        curtainBottom = screenHeight;
        this.state = this.STATE_CUTSCENE;
    }

    public final void openMenu(boolean playSound) {
        this.textActive = false;
        if (playSound) {
            GameAssets.playMusic(16);
        }
        this.previousState = this.state;
        this.state = this.STATE_MENU;
        this.menuCursor = 0;
        this.subMenuState = (byte)(this.menuItems == this.mainMenuItems ? 0 : 1);
    }

    public final void keyPressed(int key) {
        this.keyUp = false;
        if (key < 0 && key != -6 && key != -7 && key != -5) {
            key = getGameAction(key);
        }
        if (this.state == this.STATE_PLAYING) {
            if (cameraTimer != 0 && (key == 48 || key == 53 || key == 8 || key == -5)) {
                cameraSnapPending = true;
            }
            if (cameraTimer == 0 || scrollMode != 0) {
                switch (key) {
                    case -7:
                    case -6: {
                        openMenu(true);
                        break;
                    }
                    case -5:
                    case 8:
                    case 53: {
                        if (!this.textActive) {
                            player.setFire();
                        }
                        player.pendingAction = (byte)10;
                        break;
                    }
                    case 1:
                    case 50: {
                        player.pendingAction = (byte)2;
                        break;
                    }
                    case 2:
                    case 52: {
                        player.pendingAction = (byte)1;
                        break;
                    }
                    case 5:
                    case 54: {
                        player.pendingAction = (byte)0;
                        break;
                    }
                    case 6:
                    case 56: {
                        if (this.textActive) {
                            if (GameCanvas.textCursorStart != GameCanvas.textCursorEnd && GameCanvas.textCursorEnd != this.currentText.length()) {
                                GameCanvas.textCursorStart = GameCanvas.textCursorEnd;
                                break;
                            }
                            this.textActive = false;
                            break;
                        }
                        else {
                            player.pendingAction = (byte)3;
                            break;
                        }
                    }
                    case 35: {
                        scrollMode = (byte)2;
                        cameraTargetX = player.x;
                        cameraTargetY = player.y + 40;
                        this.cameraTimer = 1;
                        break;
                    }
                    case 42: {
                        scrollMode = (byte)1;
                        cameraTargetX = player.x;
                        cameraTargetY = player.y - 40;
                        this.cameraTimer = 1;
                        break;
                    }
                    case 49: {
                        player.pendingAction = (byte)5;
                        break;
                    }
                    case 51: {
                        player.pendingAction = (byte)6;
                        break;
                    }
                    case 55: {
                        this.textActive = false;
                        player.moved = false;
                        for (short i = 0; i < LevelMap.typeFourCount; ++i) {
                            Actor actor = LevelMap.typeFourObjects[i];
                            if (actor.alive && actor.visible && collidesWith(player, actor) && (actor.type == 29 || actor.type == 30)) {
                                player.moved = true;
                                if (player.extraCount >= Player2.bonusLevel && (stage != 11 || (stage == 11 && GameCanvas.finalStageUnlocked))) {
                                    player.progress += 36;
                                    this.panelOpen = true;
                                    this.panelClosing = false;
                                    this.state = this.STATE_PANEL;
                                    lastStage = stage;
                                    GameAssets.playMusic(13);
                                }
                                if (player.extraCount < Player2.bonusLevel) {
                                    this.setCurrentText(GameAssets.getString((short)67));
                                    this.textActive = true;
                                }
                            }
                        }
                        if (!this.textActive && !player.moved) {
                            player.pendingAction = (byte)7;
                            break;
                        }
                        else {
                            break;
                        }
                    }
                }
            }
        }
        else if (this.state == this.STATE_MENU) {
            switch (key) {
                case -7:
                case -6:
                case -5:
                case 8:
                case 53: {
                    if (this.menuItems[this.menuCursor] == 1) {
                        this.state = this.STATE_NEW_GAME;
                        this.menuItems = this.optionsMenuItems;
                        break;
                    }
                    if (this.menuItems[this.menuCursor] == 3) {
                        this.state = this.STATE_CONTINUE;
                        this.transitionReady = false;
                        this.menuItems = this.optionsMenuItems;
                        break;
                    }
                    if (this.menuItems[this.menuCursor] == 2) {
                        if (player.lives <= 0 || stage > 17) {
                            this.state = this.STATE_GAME_OVER;
                            break;
                        }
                        this.state = this.STATE_PLAYING;
                        GameAssets.stopAllSounds();
                        if (this.previousState == this.STATE_CUTSCENE) {
                            this.state = this.STATE_CUTSCENE;
                            GameAssets.playMusic(15);
                            break;
                        }
                        break;
                    }
                    else if (this.menuItems[this.menuCursor] == 8) {
                        GameAssets.stopAllSounds();
                        Game.instance.quit();
                        break;
                    }
                    else if (this.menuItems[this.menuCursor] == 14) {
                        this.savedSubMenuState = this.subMenuState;
                        this.menuItems = this.settingsMenuItems;
                        this.menuCursor = 0;
                        break;
                    }
                    else if (this.menuItems[this.menuCursor] == 20) {
                        if (this.savedSubMenuState == 0) {
                            this.menuItems = this.mainMenuItems;
                            this.subMenuState = 0;
                        }
                        else {
                            this.menuItems = this.optionsMenuItems;
                            this.subMenuState = 1;
                        }
                        this.menuCursor = 0;
                        break;
                    }
                    else if (this.menuItems[this.menuCursor] == 15) {
                        GameAssets.soundEnabled = !GameAssets.soundEnabled;
                        break;
                    }
                    else if (this.menuItems[this.menuCursor] == 16) {
                        GameAssets.musicEnabled = !GameAssets.musicEnabled;
                        if (!GameAssets.musicEnabled) {
                            GameAssets.stopAllSounds();
                            break;
                        }
                        GameAssets.playMusic(16);
                        break;
                    }
                    else if (this.menuItems[this.menuCursor] == 17) {
                        GameAssets.vibrateEnabled = !GameAssets.vibrateEnabled;
                        break;
                    }
                    else if (this.menuItems[this.menuCursor] == 6) {
                        this.setCurrentText(GameAssets.getString((short)37));
                        this.state = this.STATE_MESSAGE;
                        break;
                    }
                    else if (this.menuItems[this.menuCursor] == 5) {
                        this.setCurrentText(GameAssets.getString((short)0) + "\n" + GameAssets.getString((short)23) + GameAssets.version + "\n" + GameAssets.getString((short)34) + "\n" + GameAssets.getString((short)36) + "\n" + GameAssets.getString((short)35));
                        this.state = this.STATE_MESSAGE;
                        break;
                    }
                    else if (this.menuItems[this.menuCursor] == 4) {
                        this.setCurrentText(GameAssets.getScoreNames());
                        this.state = this.STATE_INFO;
                        break;
                    }
                    else {
                        break;
                    }
                }
                case 1:
                case 50: {
                    --this.menuCursor;
                    if (this.menuCursor < 0) {
                        this.menuCursor = (byte)(this.menuItems.length - 1);
                        break;
                    }
                    break;
                }
                case 6:
                case 56: {
                    ++this.menuCursor;
                    if (this.menuCursor > this.menuItems.length - 1) {
                        this.menuCursor = 0;
                        break;
                    }
                    break;
                }
            }
        }
        else if (this.state == this.STATE_INFO || this.state == this.STATE_MESSAGE) {
            switch (key) {
                case -7:
                case -6:
                case -5:
                case 8:
                case 53: {
                    if (this.state == this.STATE_INFO && GameCanvas.pendingReset) {
                        this.resetGame();
                    }
                    this.state = this.STATE_MENU;
                    break;
                }
                case 6:
                case 54:
                case 56: {
                    if (GameCanvas.textCursorStart != GameCanvas.textCursorEnd && GameCanvas.textCursorEnd != this.currentText.length()) {
                        GameCanvas.textCursorStart = GameCanvas.textCursorEnd;
                        break;
                    }
                    GameCanvas.textCursorStart = 0;
                    break;
                }
            }
        }
        else if (this.state == this.STATE_PASSWORD) {
            switch (key) {
                case -7:
                case -6: {
                    String password = "";
                    for (byte i = 0; i < GameCanvas.passwordDigits.length; ++i) {
                        if (GameAssets.nameChars[GameCanvas.passwordDigits[i]] == '_') {
                            password += " ";
                        }
                        else {
                            password += GameAssets.nameChars[GameCanvas.passwordDigits[i]];
                        }
                    }
                    GameAssets.addScore(player.progress, password);
                    this.setCurrentText(GameAssets.getScoreNames());
                    this.state = this.STATE_INFO;
                    this.menuItems = this.mainMenuItems;
                    this.subMenuState = 0;
                    break;
                }
                case -5:
                case 8:
                case 53: {
                    ++GameCanvas.passwordCursor;
                    if (GameCanvas.passwordCursor > GameCanvas.passwordDigits.length - 1) {
                        GameCanvas.passwordCursor = 0;
                        break;
                    }
                    break;
                }
                case 1:
                case 50: {
                    ++passwordDigits[passwordCursor];
                    if (GameCanvas.passwordDigits[passwordCursor] > GameAssets.nameChars.length - 1) {
                        GameCanvas.passwordDigits[GameCanvas.passwordCursor] = 0;
                        break;
                    }
                    break;
                }
                case 2:
                case 52: {
                    --GameCanvas.passwordCursor;
                    if (GameCanvas.passwordCursor < 0) {
                        GameCanvas.passwordCursor = (byte)(GameCanvas.passwordDigits.length - 1);
                        break;
                    }
                    break;
                }
                case 5:
                case 54: {
                    ++GameCanvas.passwordCursor;
                    if (GameCanvas.passwordCursor > GameCanvas.passwordDigits.length - 1) {
                        GameCanvas.passwordCursor = 0;
                        break;
                    }
                    break;
                }
                case 6:
                case 56: {
                    --passwordDigits[passwordCursor];
                    if (GameCanvas.passwordDigits[passwordCursor] < 0) {
                        GameCanvas.passwordDigits[GameCanvas.passwordCursor] = (byte)(GameAssets.nameChars.length - 1);
                        break;
                    }
                    break;
                }
            }
        }
        else if (this.state == this.STATE_PANEL) {
            this.panelOpen = false;
        }
        else if (this.state == this.STATE_CUTSCENE) {
            if (key == 48 || key == 53 || key == 6 || key == 8 || key == 56) {
                if (this.textActive) {
                    if (GameCanvas.textCursorStart != GameCanvas.textCursorEnd && GameCanvas.textCursorEnd != this.currentText.length()) {
                        GameCanvas.textCursorStart = GameCanvas.textCursorEnd;
                    }
                    else {
                        this.textActive = false;
                    }
                }
            }
            if (!this.textActive && GameCanvas.cutscenePhase == 4) {
                GameCanvas.cutsceneIndex += 2;
                if (GameCanvas.cutsceneIndex >= GameCanvas.doorSprite.cutsceneText.length) {
                    GameCanvas.cutscenePhase = 5;
                }
            }
        }
        else if (this.state == this.STATE_SPLASH && this.subStage == 3 && key == 48) {
            this.subStage = 5;
        }
    }

    public final void keyReleased(int key) {
        this.keyUp = true;
    }

    public final synchronized void paint(Graphics g) {
        final DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        g.setFont(GameCanvas.font);
        if (!GameCanvas.initialized) {
            return;
        }
        if (this.state == this.STATE_PLAYING) {
            GameCanvas.lastFrameTime = System.currentTimeMillis();
            g.setClip(0, 0, this.screenWidth, screenHeight);
            LevelMap.drawTiles(g, stage);
            for (short i = 0; i < LevelMap.typeThreeCount; ++i) {
                Actor actor = LevelMap.typeThreeObjects[i];
                if (actor.alive && !actor.dormant && actor.visible) {
                    this.drawSprite(g, dg, actor);
                }
            }
            for (short i = 0; i < LevelMap.typeFourCount; ++i) {
                Actor actor = LevelMap.typeFourObjects[i];
                if (actor.alive && actor.visible && actor.type != 27 && actor.type != 26 && actor.type != 28) {
                    this.drawSprite(g, dg, actor);
                }
            }
            for (short i = 0; i < LevelMap.typeTwoCount; ++i) {
                Actor actor = LevelMap.typeTwoObjects[i];
                if (actor.alive && actor.visible) {
                    this.drawSprite(g, dg, actor);
                }
            }
            for (short i = 0; i < LevelMap.typeOneCount; ++i) {
                Actor actor = LevelMap.typeOneObjects[i];
                if (actor.alive && actor.visible) {
                    this.drawSprite(g, dg, actor);
                    if (actor.flashTicks >= 0) {
                        Player2.template.x = actor.x + (actor.width >> 1) - (Player2.template.width >> 1);
                        Player2.template.y = actor.y - actor.height - 5;
                        this.drawSprite(g, dg, Player2.template);
                        --actor.flashTicks;
                    }
                }
            }
            if (player.visible) {
                this.drawSprite(g, dg, player);
                this.drawSprite(g, dg, GameCanvas.companion);
                if (player.flashTicks >= 0) {
                    Player2.template.x = player.x + 5;
                    Player2.template.y = player.y - player.height - 5;
                    this.drawSprite(g, dg, Player2.template);
                    --player.flashTicks;
                }
            }
            for (short i = 0; i < LevelMap.typeFiveCount; ++i) {
                Actor actor = LevelMap.typeFiveObjects[i];
                if (actor.alive && actor.visible) {
                    this.drawSprite(g, dg, actor);
                }
            }
            for (int i = 0; i < Physics.pool.length; ++i) {
                Actor actor3 = Physics.pool[i];
                if (actor3 != null && actor3.alive && actor3.visible) {
                    this.drawSprite(g, dg, actor3);
                }
            }
            GameCanvas.player.shots = 0;
            for (int i = 0; i < GameCanvas.player.bullets.length; ++i) {
                if (GameCanvas.player.bullets[i] != null && !isInsideView(GameCanvas.player.bullets[i], GameCanvas.cameraX - 80, GameCanvas.cameraY - 80, GameCanvas.cameraRight + 80, GameCanvas.cameraBottom + 80)) {
                    GameCanvas.player.bullets[i].visible = false;
                    GameCanvas.player.bullets[i].alive = false;
                }
                if (GameCanvas.player.bullets[i] != null && GameCanvas.player.bullets[i].alive && GameCanvas.player.bullets[i].visible) {
                    this.drawSprite(g, dg, GameCanvas.player.bullets[i]);
                    if (GameCanvas.player.bullets[i] != null && GameCanvas.player.bullets[i].visible) {
                        Physics.updateActor(GameCanvas.player.bullets[i]);
                        if (GameCanvas.player.bullets[i].visible && GameCanvas.player.bullets[i].alive) {
                            ++GameCanvas.player.shots;
                        }
                    }
                }
            }
            if (GameCanvas.hoveredSprite != null && GameCanvas.hoveredSprite.alive && (GameCanvas.hoveredSprite.type == 29 || GameCanvas.hoveredSprite.type == 30)) {
                this.drawSprite(g, dg, GameCanvas.hoveredSprite);
            }
            this.drawHud(g);
            g.setColor(16777215);
            g.setClip(this.screenWidth - 10, this.screenHeight - 8, 7, 5);
            g.drawImage(GameAssets.cursorImage, this.screenWidth - 10 - 128, this.screenHeight - 8 - 20, 20);
            g.setClip(0, 0, this.screenWidth, GameCanvas.screenHeight);
            if (this.textActive) {
                GameCanvas.textCursorEnd = this.drawDialogBox(g, GameCanvas.textCursorStart, 0, wrapLines, (byte)1);
            }
            if (GameCanvas.messageTicks > 0) {
                g.setClip(0, 0, this.screenWidth, GameCanvas.screenHeight);
                g.setColor(GameCanvas.colorTextLight);
                if (GameCanvas.messageTicks % 4 <= 1) {
                    this.drawWrappedLines(g, GameCanvas.messageText, 0, 5, GameCanvas.textWidth, GameCanvas.messageY, (GameCanvas.viewHeight >> 1) - GameCanvas.textPadding, 1);
                }
                --GameCanvas.messageTicks;
            }
        }
        else if (this.state == this.STATE_SPLASH) {
            this.drawBackground(g);
            g.drawImage(GameAssets.logoImage, (GameCanvas.screenWidth >> 1) - (GameAssets.logoImage.getWidth() >> 1), GameCanvas.screenHeight, 36);
            if (this.subStage < 3) {
                GameCanvas.splashLoader.draw(g);
                g.setColor(GameCanvas.colorTextShadow);
                this.drawWrappedLines(g, GameAssets.getString((short)25), 0, 2, GameCanvas.textWidth, GameCanvas.messageY - 1, this.screenHeight - 28, 1);
                this.drawWrappedLines(g, GameAssets.getString((short)25), 0, 2, GameCanvas.textWidth, GameCanvas.messageY + 1, this.screenHeight - 28, 1);
                this.drawWrappedLines(g, GameAssets.getString((short)25), 0, 2, GameCanvas.textWidth, GameCanvas.messageY, this.screenHeight - 29, 1);
                this.drawWrappedLines(g, GameAssets.getString((short)25), 0, 2, GameCanvas.textWidth, GameCanvas.messageY, this.screenHeight - 27, 1);
                g.setColor(GameCanvas.colorTextLight);
                this.drawWrappedLines(g, GameAssets.getString((short)25), 0, 2, GameCanvas.textWidth, GameCanvas.messageY, this.screenHeight - 28, 1);
            }
            else {
                g.setColor(GameCanvas.colorTextShadow);
                this.drawWrappedLines(g, GameAssets.getString((short)24), 0, 2, GameCanvas.textWidth, GameCanvas.messageY - 1, this.screenHeight - 28, 1);
                this.drawWrappedLines(g, GameAssets.getString((short)24), 0, 2, GameCanvas.textWidth, GameCanvas.messageY + 1, this.screenHeight - 28, 1);
                this.drawWrappedLines(g, GameAssets.getString((short)24), 0, 2, GameCanvas.textWidth, GameCanvas.messageY, this.screenHeight - 29, 1);
                this.drawWrappedLines(g, GameAssets.getString((short)24), 0, 2, GameCanvas.textWidth, GameCanvas.messageY, this.screenHeight - 27, 1);
                g.setColor(GameCanvas.colorTextLight);
                this.drawWrappedLines(g, GameAssets.getString((short)24), 0, 2, GameCanvas.textWidth, GameCanvas.messageY, this.screenHeight - 28, 1);
            }
        }
        else if (this.state == this.STATE_MENU) {
            this.drawBackground(g);
            short y = 0;
            final byte halfrange = (byte)((this.menuItems.length > 4) ? (this.visibleItemCount / 2) : 1);
            if (halfrange == 1) {
                y = this.lineSpacing;
            }
            for (byte i = (byte)(this.menuCursor - halfrange); i <= (byte)(this.menuCursor + halfrange); ++i) {
                byte index = i;
                if (i < 0) {
                    index = (byte)(this.menuItems.length + i);
                }
                else if (i > this.menuItems.length - 1) {
                    index = (byte)(i - this.menuItems.length);
                }
                String strItem = GameAssets.getString((short)this.menuItems[index]);
                if (this.menuItems[index] == 15) {
                    if (GameAssets.soundEnabled) {
                        strItem = GameAssets.getString((short)this.menuItems[index]) + GameAssets.getString((short)18);
                    }
                    else {
                        strItem = GameAssets.getString((short)this.menuItems[index]) + GameAssets.getString((short)19);
                    }
                }
                else if (this.menuItems[index] == 16) {
                    if (GameAssets.musicEnabled) {
                        strItem = GameAssets.getString((short)this.menuItems[index]) + GameAssets.getString((short)18);
                    }
                    else {
                        strItem = GameAssets.getString((short)this.menuItems[index]) + GameAssets.getString((short)19);
                    }
                }
                else if (this.menuItems[index] == 17) {
                    if (GameAssets.vibrateEnabled) {
                        strItem = GameAssets.getString((short)this.menuItems[index]) + GameAssets.getString((short)18);
                    }
                    else {
                        strItem = GameAssets.getString((short)this.menuItems[index]) + GameAssets.getString((short)19);
                    }
                }
                if (index == this.menuCursor) {
                    g.setColor(GameCanvas.colorHighlight);
                    g.fillRect(0, GameCanvas.titleY + y - 3, this.screenWidth, this.lineSpacing);
                }
                if (index == this.menuCursor) {
                    g.setColor(GameCanvas.colorSelectedText);
                }
                else {
                    g.setColor(GameCanvas.colorText);
                }
                g.drawString(strItem, this.screenWidth >> 1, GameCanvas.titleY + y, 17);
                y += this.lineSpacing;
            }
            g.setColor(GameCanvas.colorText);
            final short strWidth = (short)GameCanvas.font.stringWidth(GameAssets.getString((short)21));
            g.drawString(GameAssets.getString((short)21), this.screenWidth - strWidth - 4, this.screenHeight - GameCanvas.fontLineHeight, 20);
        }
        else if (this.state == this.STATE_NEW_GAME || this.state == this.STATE_PANEL || this.state == this.STATE_CONTINUE || this.state == this.STATE_GAME_OVER) {
            if (this.state == this.STATE_PANEL && this.panelOpen) {
                this.drawBackground(g);
                this.drawStageIntro(g);
            }
            else if (this.state != this.STATE_GAME_OVER) {
                this.drawBackground(g);
                g.setColor(GameCanvas.colorTextShadow);
                g.drawString(GameAssets.getString((short)25), (this.screenWidth >> 1) + 1, (this.screenHeight >> 1) + 1, 17);
                g.setColor(GameCanvas.colorTextLight);
                g.drawString(GameAssets.getString((short)25), this.screenWidth >> 1, this.screenHeight >> 1, 17);
            }
            else {
                g.setColor(GameCanvas.colorTextShadow);
                g.drawString(GameAssets.getString((short)28), (this.screenWidth >> 1) + 1, (this.screenHeight >> 1) + 1, 17);
                g.setColor(GameCanvas.colorTextLight);
                g.drawString(GameAssets.getString((short)28), this.screenWidth >> 1, this.screenHeight >> 1, 17);
            }
            this.transitionReady = true;
        }
        else if (this.state == this.STATE_MESSAGE) {
            this.drawBackground(g);
            g.setColor(GameCanvas.colorText);
            GameCanvas.textCursorEnd = this.drawCurrentText(g, GameCanvas.textCursorStart, GameCanvas.messageY, GameCanvas.menuY);
            if (GameCanvas.textCursorEnd != this.currentText.length() || GameCanvas.textCursorStart != 0) {
                g.setClip((this.screenWidth >> 1) - 2, this.screenHeight - 8, 7, 5);
                g.drawImage(GameAssets.cursorImage, (this.screenWidth >> 1) - 2 - 128, this.screenHeight - 8 - 20, 20);
                g.setClip(0, 0, this.screenWidth, GameCanvas.screenHeight);
            }
            g.setColor(GameCanvas.colorText);
            final short strWidth = (short)GameCanvas.font.stringWidth(GameAssets.getString((short)20));
            g.drawString(GameAssets.getString((short)20), this.screenWidth - strWidth - 4, this.screenHeight - GameCanvas.fontLineHeight, 20);
        }
        else if (this.state == this.STATE_INFO) {
            this.drawBackground(g);
            g.setColor(GameCanvas.colorText);
            g.drawString(GameAssets.getString((short)4), this.screenWidth >> 1, GameCanvas.menuY - (this.lineSpacing >> 1), 17);
            this.drawTextBlock(g, GameAssets.getScoreNames(), 0, 5, GameCanvas.menuY + (this.lineSpacing >> 1));
            this.drawTextBlock(g, GameAssets.getScoreValues(), 0, this.screenWidth >> 1, GameCanvas.menuY + (this.lineSpacing >> 1));
            g.setColor(GameCanvas.colorText);
            final short strWidth = (short)GameCanvas.font.stringWidth(GameAssets.getString((short)20));
            g.drawString(GameAssets.getString((short)20), this.screenWidth - strWidth - 4, this.screenHeight - GameCanvas.fontLineHeight, 20);
        }
        else if (this.state == this.STATE_PASSWORD) {
            this.drawBackground(g);
            g.setColor(GameCanvas.colorText);
            g.drawString(GameAssets.getString((short)4), this.screenWidth >> 1, GameCanvas.menuY - (this.lineSpacing >> 1), 17);
            g.drawString(GameAssets.getString((short)12), 10, GameCanvas.menuY + (this.lineSpacing >> 1), 20);
            g.drawString(String.valueOf(player.progress), (this.screenWidth >> 1) + 10, GameCanvas.menuY + (this.lineSpacing >> 1), 20);
            g.drawString(GameAssets.getString((short)10), 10, GameCanvas.menuY + (this.lineSpacing + (this.lineSpacing >> 1)), 20);
            short x = (short)((this.screenWidth >> 1) + 10);
            for (byte i = 0; i < GameCanvas.passwordDigits.length; ++i) {
                g.setColor(GameCanvas.colorBlack);
                g.drawChar(GameAssets.nameChars[GameCanvas.passwordDigits[i]], x + 1, GameCanvas.menuY + (this.lineSpacing + (this.lineSpacing >> 1)) + 1, 20);
                if (i == GameCanvas.passwordCursor) {
                    g.setColor(GameCanvas.colorSelectedText);
                }
                else {
                    g.setColor(GameCanvas.colorText);
                }
                g.drawChar(GameAssets.nameChars[GameCanvas.passwordDigits[i]], x, GameCanvas.menuY + (this.lineSpacing + (this.lineSpacing >> 1)), 20);
                x += 9;
            }
            g.setColor(GameCanvas.colorText);
            final short strWidth = (short)GameCanvas.font.stringWidth(GameAssets.getString((short)7));
            g.drawString(GameAssets.getString((short)7), this.screenWidth - strWidth - 4, this.screenHeight - GameCanvas.fontLineHeight, 20);
        }
        else if (this.state == this.STATE_CUTSCENE) {
            if (GameCanvas.cutscenePhase == 0 || GameCanvas.cutscenePhase == 2 || GameCanvas.cutscenePhase == 3 || GameCanvas.cutscenePhase == 4 || GameCanvas.cutscenePhase == 5) {
                g.setClip(0, 0, this.screenWidth, GameCanvas.screenHeight);
                LevelMap.drawTiles(g, stage);
                for (short i = 0; i < LevelMap.typeThreeCount; ++i) {
                    Actor actor = LevelMap.typeThreeObjects[i];
                    if (actor.alive && !actor.dormant && actor.visible) {
                        this.drawSprite(g, dg, actor);
                    }
                }
                for (short i = 0; i < LevelMap.typeFourCount; ++i) {
                    Actor actor = LevelMap.typeFourObjects[i];
                    if (actor.alive && actor.type != 27 && actor.type != 26 && actor.type != 28) {
                        this.drawSprite(g, dg, actor);
                    }
                }
                for (short i = 0; i < LevelMap.typeTwoCount; ++i) {
                    Actor actor = LevelMap.typeTwoObjects[i];
                    if (actor.alive && actor.visible) {
                        this.drawSprite(g, dg, actor);
                    }
                }
                for (short i = 0; i < LevelMap.typeOneCount; ++i) {
                    Actor actor = LevelMap.typeOneObjects[i];
                    if (actor.alive && actor.visible) {
                        this.drawSprite(g, dg, actor);
                        if (actor.flashTicks >= 0) {
                            Player2.template.x = actor.x + (actor.width >> 1) - (Player2.template.width >> 1);
                            Player2.template.y = actor.y - actor.height - 5;
                            this.drawSprite(g, dg, Player2.template);
                            --actor.flashTicks;
                        }
                    }
                }
                if (player.visible) {
                    this.drawSprite(g, dg, player);
                }
                this.drawHud(g);
            }
            g.setColor(0);
            g.fillRect(0, 0, this.screenWidth, GameCanvas.curtainTop);
            g.fillRect(0, GameCanvas.curtainBottom, this.screenWidth, this.screenHeight - GameCanvas.curtainBottom);
            if (this.textActive) {
                GameCanvas.textCursorEnd = this.drawDialogBox(g, GameCanvas.textCursorStart, 0, wrapLines, GameCanvas.cutsceneSpeed);
            }
        }
        Game.display.callSerially(this);
    }

    private final void drawBackground(final Graphics g) {
        g.setColor(GameCanvas.colorBackdrop);
        LevelMap.fillGradient(g, 0, 0, this.screenWidth, this.screenHeight, 0, 102, 102, 0, 204, 255, 2);
        g.drawImage(GameAssets.iconImage, (this.screenWidth >> 1) - (GameAssets.iconImage.getWidth() >> 1), 0, 20);
    }

    private final void drawHud(final Graphics g) {
        g.setColor(0);
        g.fillRect(86, 2, 41, 8);
        if (player.state == 18 && player.chargeLeft > 0) {
            if (player.chargeLeft < Player2.chargeMax >> 2) {
                GameCanvas.blinkToggle = !GameCanvas.blinkToggle;
            }
            if (GameCanvas.blinkToggle) {
                final int barWidth = player.chargeLeft * 41 / Player2.chargeMax;
                g.setColor(GameCanvas.colorShadow);
                g.fillRect(86 + (41 - barWidth), 2, 41, 8);
            }
        }
        g.drawImage(GameAssets.cursorImage, 0, 0, 20);
        final short filledHeight = (short)(18 * player.health / Player2.maxEnergy);
        g.setClip(2, 18 - filledHeight, 18, filledHeight);
        g.drawImage(GameAssets.cursorImage, -126, 0, 20);
        g.setClip(0, 0, this.screenWidth, GameCanvas.screenHeight);
        if (player.lives - 1 > 0) {
            g.setColor(0);
            g.drawString(" " + (player.lives - 1), 19, 5, 20);
            g.setColor(GameCanvas.colorShadow);
            g.drawString(" " + (player.lives - 1), 18, 4, 20);
        }
        g.setColor(0);
        g.drawString(" " + player.progress, 41, 2, 20);
        g.setColor(GameCanvas.colorShadow);
        g.drawString(" " + player.progress, 40, 1, 20);
        if (Player2.bonusLevel > 0) {
            g.setClip(0, this.screenHeight - 15, 15, 15);
            g.drawImage(GameAssets.images[3], -59, this.screenHeight - 15, 20);
            g.setClip(0, 0, this.screenWidth, GameCanvas.screenHeight);
            g.setColor(0);
            g.drawString(player.extraCount + "/" + Player2.bonusLevel, 21, this.screenHeight - 12, 20);
            g.setColor(GameCanvas.colorShadow);
            g.drawString(player.extraCount + "/" + Player2.bonusLevel, 20, this.screenHeight - 13, 20);
        }
    }

    private final void drawStageIntro(final Graphics g) {
        final String stageName = GameAssets.getString((short)(71 + GameCanvas.lastStage - 1));
        this.setCurrentText(stageName + "\n" + GameAssets.getString((short)27));
        g.setColor(GameCanvas.colorTextLight);
        this.drawCurrentText(g, 0, GameCanvas.messageY, GameCanvas.menuY);
    }

    private final int drawDialogBox(final Graphics g, final int startIndex, int y, final byte lines, final byte type) {
        g.setClip(0, 0, this.screenWidth, GameCanvas.screenHeight);
        g.setColor(0);
        int l = GameCanvas.fontLineHeight * (lines + 1) + 10;
        g.fillRect(0, y, GameCanvas.viewWidth, l);
        g.setColor(GameCanvas.colorBorder);
        g.drawRect(1, 1, this.screenWidth - 3, l - 3);
        this.sidebarBlink = (byte)((this.sidebarBlink > 0) ? 0 : 1);
        g.setClip(this.screenWidth - 10, l - 8 + this.sidebarBlink, 7, 5);
        g.drawImage(GameAssets.cursorImage, this.screenWidth - 10 - 128, l - 8 + this.sidebarBlink - 20, 20);
        g.setClip(0, 0, this.screenWidth, GameCanvas.screenHeight);
        g.setColor(GameCanvas.colorBorder);
        g.drawRect(1, 1, this.screenWidth - 3, l - 3);
        g.drawImage(GameAssets.titleImage, (this.screenWidth >> 1) - (GameAssets.titleImage.getWidth() >> 1), l - 2, 20);
        int offset = 0;
        if (type == -1) {
            g.setColor(GameCanvas.colorTextLight);
        }
        else if (type == 0) {
            g.setColor(GameCanvas.colorBarLow);
            g.drawString(GameAssets.getString((short)88), 3, 3, 20);
            offset = GameCanvas.fontLineHeight;
        }
        else if (type == 2) {
            g.setColor(GameCanvas.colorBarMid);
            g.drawString(GameAssets.getString((short)89), 3, 3, 20);
            offset = GameCanvas.fontLineHeight;
        }
        else if (type == 3) {
            g.setColor(GameCanvas.colorBarHigh);
            g.drawString(GameAssets.getString((short)90), 3, 3, 20);
            offset = GameCanvas.fontLineHeight;
        }
        else if (type == 1) {
            g.setColor(GameCanvas.colorBarFull);
            g.drawString(GameAssets.getString((short)92), 3, 3, 20);
            offset = GameCanvas.fontLineHeight;
        }
        else if (type == 6) {
            g.setColor(GameCanvas.colorBarEmpty);
            g.drawString(GameAssets.getString((short)91), 3, 3, 20);
            offset = GameCanvas.fontLineHeight;
        }
        g.setClip(0, 0, this.screenWidth, GameCanvas.screenHeight);
        y = this.drawWrappedLines(g, this.currentText, startIndex, lines, GameCanvas.viewWidth - 10, GameCanvas.messageY, y + GameCanvas.textPadding + offset, 4);
        return y;
    }

    // Characters \u0001, \u0002 and \u0003 switch the alignment of the following text; returns the index where drawing stopped
    private final int drawWrappedLines(final Graphics g, final String text, final int startIndex, final int maxLines, final int maxWidth, int x, int y, final int anchor) {
        int lineStart = startIndex;
        int pos = startIndex;
        int lines = 0;
        int totalWidth = 0;
        int alignment = anchor;
        int nextAlignment = anchor;
        int spaceIndex = startIndex;
        int breakLimit = startIndex;
        while (pos < text.length() && lines < maxLines) {
            final char c = text.charAt(pos);
            final int widthAfterChar = totalWidth += GameCanvas.font.charWidth(c);
            alignment = nextAlignment;
            if (c == ' ') {
                spaceIndex = pos;
            }
            if (c == '\n') {
                nextAlignment = anchor;
            }
            else if (c == '\u0003') {
                nextAlignment = 8;
            }
            else if (c == '\u0002') {
                nextAlignment = 1;
            }
            else if (c == '\u0001') {
                nextAlignment = 4;
            }
            if (totalWidth >= maxWidth) {
                if (breakLimit <= spaceIndex) {
                    pos = spaceIndex;
                }
                if (text.charAt(lineStart) == ' ') {
                    ++lineStart;
                }
                if (lineStart < pos) {
                    g.drawString(text.substring(lineStart, pos), (alignment == 1) ? (x + (maxWidth >> 1)) : ((alignment == 8) ? (x + maxWidth) : x), y, 0x10 | alignment);
                    int next;
                    if (totalWidth >= maxWidth && (totalWidth < maxWidth || c != ' ') || widthAfterChar != totalWidth) {
                        next = pos;
                    }
                    else {
                        ++pos;
                        next = pos;
                    }
                    lineStart = next;
                    breakLimit = next + 1;
                    y += GameCanvas.fontLineHeight;
                    ++lines;
                    totalWidth = 0;
                    continue;
                }
                g.drawString(text.substring(pos, lineStart), (alignment == 1) ? (x + (maxWidth >> 1)) : ((alignment == 8) ? (x + maxWidth) : x), y, 0x10 | alignment);
                breakLimit = lineStart + 1;
                pos = lineStart;
                y += GameCanvas.fontLineHeight;
                ++lines;
                totalWidth = 0;
                continue;
            }
            if (c != '\n' && alignment == nextAlignment) {
                ++pos;
                continue;
            }
            if (text.charAt(lineStart) == ' ') {
                ++lineStart;
            }
            g.drawString(text.substring(lineStart, pos), (alignment == 1) ? (x + (maxWidth >> 1)) : ((alignment == 8) ? (x + maxWidth) : x), y, 0x10 | alignment);
            int next;
            if (totalWidth >= maxWidth && (totalWidth < maxWidth || c != ' ') || widthAfterChar != totalWidth) {
                next = pos;
            }
            else {
                ++pos;
                next = pos;
            }
            lineStart = next;
            breakLimit = next + 1;
            y += GameCanvas.fontLineHeight;
            ++lines;
            totalWidth = 0;
        }
        if (pos == text.length() && lineStart < pos) {
            g.drawString(text.substring(lineStart, pos), (alignment == 1) ? (x + (maxWidth >> 1)) : ((alignment == 8) ? (x + maxWidth) : x), y, 0x10 | alignment);
            lineStart = pos;
        }
        return lineStart;
    }

    private final int drawTextBlock(final Graphics g, final String text, final int startIndex, final int x, final int y) {
        return this.drawWrappedLines(g, text, startIndex, defaultWrapLines, GameCanvas.textWidth, x, y, 4);
    }

    private final int drawCurrentText(final Graphics g, final int index, final int x, final int y) {
        return this.drawWrappedLines(g, this.currentText, index, defaultWrapLines, GameCanvas.textWidth, x, y, 1);
    }

    private final void setCurrentText(final String text) {
        this.currentText = text;
        GameCanvas.textCursorEnd = (GameCanvas.textCursorStart = 0);
    }

    private final void drawSprite(final Graphics g, final DirectGraphics dg, final Actor piece) {
        int x = piece.x - GameCanvas.cameraX + Actor.frameValue(piece.type, piece.frame, 4);
        int topY = piece.y + 2 - GameCanvas.cameraY + this.hudHeight;
        if (piece.type >= 12 && piece.type <= 14) {
            topY += Actor.frameValue(piece.type, piece.frame, 3) - 5;
        }
        int screenX = x;
        int screenY = topY;
        int actualWidth = Actor.frameValue(piece.type, piece.frame, 2);
        int pieceHeight = Actor.frameValue(piece.type, piece.frame, 3);
        if ((piece.type >= 20 && piece.type <= 24) || piece.type == 31) {
            topY -= 5;
            screenY -= 5;
            x += 2;
            screenX += 2;
        }
        --screenY;
        if (x < 0) {
            actualWidth += x;
            x = 0;
        }
        if (topY - pieceHeight < 0) {
            pieceHeight = topY;
        }
        if (screenX + actualWidth > this.screenWidth) {
            actualWidth = (short)(this.screenWidth - screenX);
        }
        if (screenY > GameCanvas.screenHeight) {
            pieceHeight -= (short)(screenY - GameCanvas.screenHeight);
            topY = GameCanvas.screenHeight;
        }
        g.setClip(x, topY - pieceHeight, actualWidth, pieceHeight);
        if (Actor.frameValue(piece.type, piece.frame, 1) > piece.image.getHeight() + 1) {
            final int frameHeight = Actor.frameValue(piece.type, piece.frame, 1) - piece.image.getHeight();
            dg.drawImage(piece.image, screenX - Actor.frameValue(piece.type, piece.frame, 0), screenY + (piece.image.getHeight() - frameHeight), 36, DirectGraphics.FLIP_HORIZONTAL);
        }
        else {
            g.drawImage(piece.image, screenX - Actor.frameValue(piece.type, piece.frame, 0), screenY + (piece.image.getHeight() - Actor.frameValue(piece.type, piece.frame, 1)), 36);
        }
        g.setClip(0, 0, this.screenWidth, GameCanvas.screenHeight);
    }

    public static final boolean collidesWith(final Actor actorA, final Actor actorB) {
        return collidesWithMargin(actorA, actorB, (short)0);
    }

    public static final boolean collidesWithMargin(final Actor actorA, final Actor actorB, final short margin) {
        return actorB.x + actorB.width + margin > actorA.x && actorB.y > actorA.y - actorA.height && actorB.x - margin < actorA.x + actorA.width && actorB.y - actorB.height < actorA.y;
    }

    public static final boolean isInsideView(final Actor obj, final int left, final int top, final int right, final int bottom) {
        return obj.x >= left && obj.x - obj.width <= right && obj.y >= top && obj.y - obj.height <= bottom;
    }

    public final void processTriggers() {
        for (int i = 0; i < LevelMap.typeTwoCount; ++i) {
            if (LevelMap.typeTwoObjects[i].type == this.triggerSpriteType) {
                if (this.triggerSubtype == 9) {
                    if (this.savedTriggerMode == 3) {
                        LevelMap.typeTwoObjects[i].mode = 4;
                    }
                    else {
                        LevelMap.typeTwoObjects[i].mode = 3;
                    }
                }
                else if (this.triggerSubtype == 10) {
                    if (LevelMap.typeTwoObjects[i].type >= 16 && LevelMap.typeTwoObjects[i].type <= 18) {
                        if (LevelMap.typeTwoObjects[i].pose == 0 || LevelMap.typeTwoObjects[i].pose == 2) {
                            Actor.setAnimation(LevelMap.typeTwoObjects[i], (byte)1, true, (byte)1);
                        }
                        else {
                            Actor.setAnimation(LevelMap.typeTwoObjects[i], (byte)2, true, (byte)1);
                        }
                    }
                    else if (LevelMap.typeTwoObjects[i].pose == 2) {
                        Actor.setAnimation(LevelMap.typeTwoObjects[i], (byte)3, true, (byte)1);
                    }
                    else if (LevelMap.typeTwoObjects[i].pose == 3 || LevelMap.typeTwoObjects[i].pose == 0 || LevelMap.typeTwoObjects[i].pose == 1) {
                        Actor.setAnimation(LevelMap.typeTwoObjects[i], (byte)2, true, (byte)1);
                        if (GameCanvas.player.ladderSlot == i) {
                            GameCanvas.player.onLadder = false;
                        }
                    }
                }
                else if (this.triggerSubtype == 11) {
                    LevelMap.typeTwoObjects[i].mode = 3;
                }
                else if (this.triggerSubtype == 12) {
                    LevelMap.typeTwoObjects[i].mode = 4;
                }
            }
        }
        GameAssets.playSound(12);
    }

    public static final void centerCamera(final int posX, final int posY) {
        if (GameCanvas.player.moveDir == -1) {
            GameCanvas.cameraX = posX - GameCanvas.cameraMarginX;
        }
        else {
            GameCanvas.cameraX = posX - GameCanvas.cameraSnapX;
        }
        if (GameCanvas.cameraX < 0) {
            GameCanvas.cameraX = 0;
        }
        GameCanvas.cameraRight = GameCanvas.cameraX + GameCanvas.viewWidth;
        GameCanvas.cameraY = posY - GameCanvas.cameraMarginY;
        if (GameCanvas.cameraY < 0) {
            GameCanvas.cameraY = 0;
        }
        GameCanvas.cameraBottom = GameCanvas.cameraY + GameCanvas.viewHeight;
        if (GameCanvas.cameraBottom > LevelMap.mapPixelHeight) {
            GameCanvas.cameraBottom = LevelMap.mapPixelHeight;
            GameCanvas.cameraY = GameCanvas.cameraBottom - GameCanvas.viewHeight;
        }
    }

    private final void moveCamera(final int targetX, final int targetY, final byte speed) {
        if (GameCanvas.player.moveDir == -1) {
            if (GameCanvas.cameraX > targetX - GameCanvas.cameraMarginX + speed) {
                GameCanvas.cameraX -= speed;
            }
            else if (GameCanvas.cameraX < targetX - GameCanvas.cameraMarginX - speed) {
                GameCanvas.cameraX += speed;
            }
            else {
                GameCanvas.cameraX = targetX - GameCanvas.cameraMarginX;
            }
        }
        else if (GameCanvas.cameraX < targetX - GameCanvas.cameraSnapX - speed) {
            GameCanvas.cameraX += speed;
        }
        else if (GameCanvas.cameraX > targetX - GameCanvas.cameraSnapX + speed) {
            GameCanvas.cameraX -= speed;
        }
        else {
            GameCanvas.cameraX = targetX - GameCanvas.cameraSnapX;
        }
        if (GameCanvas.cameraY > targetY - GameCanvas.cameraMarginY + speed) {
            GameCanvas.cameraY -= speed;
        }
        else if (GameCanvas.cameraY < targetY - GameCanvas.cameraMarginY - speed) {
            GameCanvas.cameraY += speed;
        }
        else {
            GameCanvas.cameraY = targetY - GameCanvas.cameraMarginY;
        }
        if (GameCanvas.cameraX < 0) {
            GameCanvas.cameraX = 0;
        }
        GameCanvas.cameraRight = GameCanvas.cameraX + GameCanvas.viewWidth;
        if (GameCanvas.cameraRight > LevelMap.mapPixelWidth) {
            GameCanvas.cameraRight = LevelMap.mapPixelWidth;
            GameCanvas.cameraX = GameCanvas.cameraRight - GameCanvas.viewWidth;
        }
        if (GameCanvas.cameraY < 0) {
            GameCanvas.cameraY = 0;
        }
        GameCanvas.cameraBottom = GameCanvas.cameraY + GameCanvas.viewHeight;
        if (GameCanvas.cameraBottom > LevelMap.mapPixelHeight) {
            GameCanvas.cameraBottom = LevelMap.mapPixelHeight;
            GameCanvas.cameraY = GameCanvas.cameraBottom - GameCanvas.viewHeight;
        }
    }

    public final void showNotify() {
        if (this.state != this.STATE_SPLASH && this.state != this.STATE_PASSWORD) {
            GameAssets.playMusic(16);
        }
    }

    public final void hideNotify() {
        if (this.state != this.STATE_SPLASH) {
            GameAssets.stopAllSounds();
            if (this.state != this.STATE_PASSWORD) {
                this.openMenu(false);
            }
        }
    }

    private final void sleepMs(final int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        }
        catch (Exception ex) {
        }
    }

    public final void damageSprite(final Actor actor, final int index, final short damage) {
        if (actor.type == 6 && GameCanvas.finalStageUnlocked) {
            return;
        }
        if (actor.health == -1) {
            return;
        }
        if (actor.type != 6) {
            actor.health -= damage;
        }
        actor.flashTicks = 20;
        if (actor.type >= 4 && actor.type <= 11) {
            if (GameCanvas.player.x < actor.x && actor.facing == 1) {
                actor.facing = -1;
                actor.moveDir = -1;
                Actor.setAnimation(actor, (byte)1, true, (byte)(-1));
            }
            else if (GameCanvas.player.x > actor.x && actor.facing == -1) {
                actor.facing = 1;
                actor.moveDir = 1;
                Actor.setAnimation(actor, (byte)0, true, (byte)(-1));
            }
        }
        if (actor.health <= 0) {
            GameCanvas.player.progress += actor.scoreValue;
            GameAssets.playSound(6);
            if (actor.kind > 0 && actor.kind >= 20 && actor.kind <= 24) {
                final byte drop = LevelMap.addObject((byte)3, actor.kind, (byte)3, actor.x, actor.y, (byte)0, (short)0, (byte)127, (short)0, (short)0, (short)0, (byte)0);
                Actor.setAnimation(LevelMap.typeThreeObjects[drop], (byte)0, true, (byte)(-1));
                LevelMap.typeThreeObjects[drop].visible = true;
                LevelMap.typeThreeObjects[drop].timer = 0;
            }
            LevelMap.typeOneObjects[index].alive = false;
            final byte effect = LevelMap.addObject((byte)5, (byte)32, (byte)5, actor.x, actor.y, (byte)100, (short)0, (byte)0, (short)0, (short)0, (short)0, (byte)0);
            if (effect != -1) {
                Actor.setAnimation(LevelMap.typeFiveObjects[effect], (byte)0, true, (byte)(-1));
                LevelMap.typeFiveObjects[effect].visible = true;
            }
            return;
        }
        GameAssets.playSound(7);
    }

    public final void run() {
        repaint();
        if (this.keyUp) {
            if (GameCanvas.scrollMode != 0 && GameCanvas.scrollMode != 3) {
                GameCanvas.scrollMode = (byte)3;
                this.cameraTimer = 24;
            }
            if (this.state == this.STATE_PLAYING) {
                GameCanvas.player.pendingAction = (byte)10;
                if (GameCanvas.player.state != 11 && GameCanvas.player.state != 12) {
                    if (GameCanvas.player.mode == 3) {
                        GameCanvas.player.setState((byte)4);
                    }
                    else if (GameCanvas.player.state != 3 && GameCanvas.player.state != 5 && GameCanvas.player.state != 7 && GameCanvas.player.state != 8 && GameCanvas.player.state != 6 && GameCanvas.player.state != 0 && GameCanvas.player.state != 17 && GameCanvas.player.state != 10 && GameCanvas.player.state != 18 && GameCanvas.player.state != 19) {
                        GameCanvas.player.setState((byte)0);
                    }
                }
                else {
                    GameCanvas.player.setState((byte)10);
                }
            }
        }
        try {
            if (GameCanvas.initialized) {
                if (this.state == this.STATE_PLAYING) {
                    if (!this.textActive) {
                        if (GameCanvas.player.onGround) {
                            GameCanvas.player.updateFrame();
                        }
                        GameCanvas.player.update();
                        if (!isInsideView(GameCanvas.companion, GameCanvas.cameraX - 80, GameCanvas.cameraY - 80, GameCanvas.cameraRight + 80, GameCanvas.cameraBottom + 80) && this.cameraTimer == 0) {
                            GameCanvas.companion.setPosition(GameCanvas.cameraX + GameCanvas.cameraMarginX, GameCanvas.cameraY + GameCanvas.cameraMarginY);
                        }
                        Physics.updateActor(GameCanvas.companion);
                        GameCanvas.lastCameraX = GameCanvas.cameraX;
                        GameCanvas.lastCameraY = GameCanvas.cameraY;
                        if (GameCanvas.cameraSnapPending && this.cameraTimer != 0) {
                            GameCanvas.cameraSnapPending = false;
                            if (this.cameraTimer < 15 && this.cameraTimer != -1) {
                                this.processTriggers();
                            }
                            this.cameraTimer = 0;
                            centerCamera(GameCanvas.player.x, GameCanvas.player.y);
                        }
                        if (this.cameraTimer >= 1 && this.cameraTimer <= 10) {
                            ++this.cameraTimer;
                        }
                        if (GameCanvas.scrollMode == 1) {
                            GameCanvas.cameraTargetX = GameCanvas.player.x;
                            GameCanvas.cameraTargetY = GameCanvas.player.y - 40;
                        }
                        if (GameCanvas.scrollMode == 2) {
                            GameCanvas.cameraTargetX = GameCanvas.player.x;
                            GameCanvas.cameraTargetY = GameCanvas.player.y + 40;
                        }
                        if (this.cameraTimer > 10) {
                            moveCamera(GameCanvas.cameraTargetX, GameCanvas.cameraTargetY, (byte)24);
                            if (GameCanvas.cameraX == GameCanvas.lastCameraX && GameCanvas.cameraY == GameCanvas.lastCameraY) {
                                ++this.cameraTimer;
                            }
                            if (this.cameraTimer == 15 && (GameCanvas.scrollMode == 0 || GameCanvas.scrollMode == 3)) {
                                this.processTriggers();
                            }
                            if (this.cameraTimer == 25 && (GameCanvas.scrollMode == 0 || GameCanvas.scrollMode == 3)) {
                                GameCanvas.cameraTargetX = GameCanvas.player.x;
                                GameCanvas.cameraTargetY = GameCanvas.player.y;
                                this.cameraTimer = -1;
                            }
                        }
                        else if (this.cameraTimer < 0) {
                            moveCamera(GameCanvas.cameraTargetX, GameCanvas.cameraTargetY, (byte)24);
                            if (GameCanvas.cameraX == GameCanvas.lastCameraX && GameCanvas.cameraY == GameCanvas.lastCameraY) {
                                this.cameraTimer = 0;
                                GameCanvas.scrollMode = 0;
                            }
                        }
                        else {
                            moveCamera(GameCanvas.player.x, GameCanvas.player.y, (byte)12);
                        }
                        for (short i = 0; i < LevelMap.typeOneCount; ++i) {
                            Actor actor = LevelMap.typeOneObjects[i];
                            if (actor.alive) {
                                if (isInsideView(actor, GameCanvas.cameraX - 80, GameCanvas.cameraY - 80, GameCanvas.cameraRight + 80, GameCanvas.cameraBottom + 80)) {
                                    actor.visible = true;
                                    actor.onGround = Physics.updateActor(actor);
                                }
                                else {
                                    actor.visible = false;
                                    actor.mode = 0;
                                }
                            }
                        }
                        for (short index = 0; index < LevelMap.typeTwoCount; ++index) {
                            Actor actor = LevelMap.typeTwoObjects[index];
                            final int startX = actor.x;
                            final int startY = actor.y;
                            if (actor.alive) {
                                if (isInsideView(actor, GameCanvas.cameraX - 80, GameCanvas.cameraY - 80, GameCanvas.cameraRight + 80, GameCanvas.cameraBottom + 80)) {
                                    actor.visible = true;
                                    if (actor.type == 19 && actor.health < actor.maxHealth) {
                                        Actor.setAnimation(actor, (byte)1, true, (byte)(-1));
                                        if (actor.health * 10 <= actor.maxHealth * 10 / 4) {
                                            Actor.setAnimation(actor, (byte)3, true, (byte)(-1));
                                        }
                                        else if (actor.health * 10 <= actor.maxHealth * 10 / 4 * 2) {
                                            Actor.setAnimation(actor, (byte)2, true, (byte)(-1));
                                        }
                                    }
                                    for (int i2 = 0; i2 < GameCanvas.player.bullets.length; ++i2) {
                                        if (GameCanvas.player.bullets[i2] != null && actor.alive && actor.visible && GameCanvas.player.bullets[i2].visible && GameCanvas.player.bullets[i2].alive && collidesWith(GameCanvas.player.bullets[i2], actor) && (actor.type < 12 || actor.type > 14) && actor.type != 15) {
                                            if (actor.type == 19) {
                                                actor.health -= GameCanvas.player.bulletDamage;
                                                GameAssets.playSound(5);
                                            }
                                            GameCanvas.player.bullets[i2].lifetime = (short)GameCanvas.player.bullets[i2].cooldown;
                                            GameCanvas.player.bullets[i2].visible = false;
                                            GameCanvas.player.bullets[i2].alive = false;
                                            final byte effect = LevelMap.addObject((byte)5, (byte)31, (byte)6, (GameCanvas.player.bullets[i2].facing == -1) ? (actor.x + actor.width) : actor.x, GameCanvas.player.bullets[i2].y, (byte)100, (short)0, (byte)0, (short)0, (short)0, (short)0, (byte)0);
                                            if (effect != -1) {
                                                Actor.setAnimation(LevelMap.typeFiveObjects[effect], (byte)0, true, (byte)(-1));
                                                LevelMap.typeFiveObjects[effect].visible = true;
                                            }
                                        }
                                    }
                                }
                                else {
                                    actor.visible = false;
                                }
                                if (actor.type >= 12 && actor.type <= 19) {
                                    actor.onGround = Physics.updateActor(actor);
                                }
                                if (GameCanvas.player.onLadder && GameCanvas.player.ladderSlot == index && actor.type >= 12 && actor.type <= 14) {
                                    final int savedPlayerX = GameCanvas.player.x;
                                    final byte savedFacing = GameCanvas.player.facing;
                                    if (actor.x - startX > 0) {
                                        GameCanvas.player.facing = (byte)1;
                                    }
                                    else if (actor.x - startX < 0) {
                                        GameCanvas.player.facing = (byte)(-1);
                                    }
                                    final int deltaX = actor.x - startX;
                                    final int deltaY = actor.y - startY;
                                    GameCanvas.player.setPosition(GameCanvas.player.x + deltaX, GameCanvas.player.y + deltaY);
                                    if (!GameCanvas.player.checkMove()) {
                                        GameCanvas.player.setPosition(savedPlayerX, GameCanvas.player.y);
                                    }
                                    GameCanvas.player.facing = savedFacing;
                                }
                            }
                        }
                        for (int j = 0; j < Physics.pool.length; ++j) {
                            if (Physics.pool[j] != null && !isInsideView(Physics.pool[j], GameCanvas.cameraX - 80, GameCanvas.cameraY - 80, GameCanvas.cameraRight + 80, GameCanvas.cameraBottom + 80)) {
                                Physics.pool[j].visible = false;
                                Physics.pool[j].alive = false;
                            }
                            if (Physics.pool[j] != null && Physics.pool[j].alive) {
                                Physics.updateActor(Physics.pool[j]);
                            }
                        }
                        for (short j = 0; j < LevelMap.typeThreeCount; ++j) {
                            Actor actor2 = LevelMap.typeThreeObjects[j];
                            if (actor2.alive) {
                                if (!actor2.dormant) {
                                    if (isInsideView(actor2, GameCanvas.cameraX - 80, GameCanvas.cameraY - 80, GameCanvas.cameraRight + 80, GameCanvas.cameraBottom + 80)) {
                                        actor2.visible = true;
                                        Physics.updateActor(actor2);
                                    }
                                    else {
                                        actor2.visible = false;
                                    }
                                }
                                else {
                                    actor2.visible = false;
                                    if (actor2.timer > 0) {
                                        if (actor2.cooldown == 0) {
                                            actor2.dormant = false;
                                        }
                                        else {
                                            --actor2.cooldown;
                                        }
                                    }
                                }
                            }
                        }
                        for (short j = 0; j < LevelMap.typeFourCount; ++j) {
                            Actor actor2 = LevelMap.typeFourObjects[j];
                            if (actor2.alive) {
                                if (isInsideView(actor2, GameCanvas.cameraX - 80, GameCanvas.cameraY - 80, GameCanvas.cameraRight + 80, GameCanvas.cameraBottom + 80)) {
                                    actor2.visible = true;
                                    Physics.updateActor(actor2);
                                }
                                else {
                                    actor2.visible = false;
                                }
                                if (actor2.type == 25) {
                                    if (actor2.dormant && actor2.cooldown > 0) {
                                        if (this.cameraTimer == 0) {
                                            --actor2.cooldown;
                                        }
                                    }
                                    else {
                                        actor2.dormant = false;
                                        Actor.setAnimation(actor2, (byte)0, true, (byte)(-1));
                                    }
                                }
                            }
                        }
                        for (short j = 0; j < LevelMap.typeFiveCount; ++j) {
                            Actor actor2 = LevelMap.typeFiveObjects[j];
                            if (actor2.alive) {
                                Physics.updateActor(actor2);
                                if (!actor2.visible) {
                                    LevelMap.typeFiveObjects[j].alive = false;
                                }
                            }
                        }
                        Actor.step(Player2.template);
                        GameCanvas.hoveredSprite = null;
                        GameCanvas.doorSprite = null;
                        if (GameCanvas.player.state != 8) {
                            for (short j = 0; j < LevelMap.typeFourCount; ++j) {
                                Actor actor2 = LevelMap.typeFourObjects[j];
                                final int currentY = actor2.y;
                                if (actor2.type == 28) {
                                    actor2.y = GameCanvas.player.y;
                                }
                                if (actor2.visible && actor2.alive && collidesWith(GameCanvas.player, actor2)) {
                                    actor2.y = currentY;
                                    if (actor2.type == 28) {
                                        GameCanvas.doorSprite = actor2;
                                    }
                                    GameCanvas.hoveredSprite = actor2;
                                    if (actor2.subtype == 126 && GameCanvas.player.hasSupport()) {
                                        final short cell = LevelMap.cellIndex(GameCanvas.player.x + (GameCanvas.player.width >> 1), GameCanvas.player.y);
                                        if (Math.abs(LevelMap.cellToPixelY(cell) - GameCanvas.player.y) == 0) {
                                            GameCanvas.player.homeX = actor2.x;
                                            GameCanvas.player.homeY = actor2.y;
                                        }
                                    }
                                    else if (actor2.type == 27 && !actor2.dormant && GameCanvas.player.hasSupport()) {
                                        if (GameAssets.vibrateEnabled) {
                                            this.setCurrentText(GameAssets.getString((short)actor2.subtype));
                                            this.textActive = true;
                                            actor2.dormant = true;
                                        }
                                    }
                                    else if (actor2.type == 28 && !actor2.dormant) {
                                        if (GameCanvas.stage != 11 || (GameCanvas.stage == 11 && GameCanvas.finalStageUnlocked)) {
                                            this.startCutscene(GameCanvas.stage);
                                            actor2.dormant = true;
                                        }
                                    }
                                    else if ((GameCanvas.player.state == 5 || GameCanvas.player.state == 7) && actor2.type == 25 && !actor2.dormant) {
                                        GameAssets.playSound(8);
                                        Actor.setAnimation(actor2, (byte)1, true, (byte)(-1));
                                        actor2.dormant = true;
                                        final byte effect2 = LevelMap.addObject((byte)5, (byte)32, (byte)5, actor2.x, actor2.y, (byte)100, (short)0, (byte)0, (short)0, (short)0, (short)0, (byte)0);
                                        if (effect2 != -1) {
                                            Actor.setAnimation(LevelMap.typeFiveObjects[effect2], (byte)0, true, (byte)(-1));
                                            LevelMap.typeFiveObjects[effect2].visible = true;
                                        }
                                        for (int j2 = 0; j2 < LevelMap.typeTwoCount; ++j2) {
                                            if (LevelMap.typeTwoObjects[j2].type == actor2.triggerType && LevelMap.typeTwoObjects[j2].alive) {
                                                if (actor2.type == 25) {
                                                    this.cameraTimer = 1;
                                                    this.triggerSpriteType = actor2.triggerType;
                                                    this.triggerSubtype = actor2.subtype;
                                                    actor2.cooldown = 20;
                                                    LevelMap.typeTwoObjects[j2].x = LevelMap.typeTwoObjects[j2].homeX;
                                                    LevelMap.typeTwoObjects[j2].y = LevelMap.typeTwoObjects[j2].homeY;
                                                    GameCanvas.cameraTargetX = LevelMap.typeTwoObjects[j2].x;
                                                    GameCanvas.cameraTargetY = LevelMap.typeTwoObjects[j2].y;
                                                    GameCanvas.cameraSnapPending = false;
                                                    this.savedTriggerMode = LevelMap.typeTwoObjects[j2].mode;
                                                    LevelMap.typeTwoObjects[j2].mode = 0;
                                                    if (LevelMap.typeTwoObjects[j2].type < 16 || LevelMap.typeTwoObjects[j2].type > 18) {
                                                        Actor.setAnimation(LevelMap.typeTwoObjects[j2], (byte)0, true, (byte)1);
                                                    }
                                                }
                                                else {
                                                    Actor.setAnimation(LevelMap.typeTwoObjects[j2], (byte)1, true, (byte)1);
                                                }
                                            }
                                        }
                                    }
                                }
                                actor2.y = currentY;
                            }
                        }
                        for (short j = 0; j < LevelMap.typeThreeCount; ++j) {
                            Actor actor2 = LevelMap.typeThreeObjects[j];
                            if (actor2.alive && actor2.visible && !actor2.dormant && collidesWith(GameCanvas.player, actor2)) {
                                GameCanvas.player.pickupSlot = j;
                                GameCanvas.player.collectItem();
                            }
                        }
                        for (short j = 0; j < LevelMap.typeOneCount; ++j) {
                            Actor actor2 = LevelMap.typeOneObjects[j];
                            if (actor2.alive && actor2.visible && collidesWithMargin(GameCanvas.player, actor2, (short)0) && GameCanvas.player.flashTicks < 0 && GameCanvas.player.state != 8) {
                                final short previousHealth = GameCanvas.player.health;
                                GameCanvas.player.health -= (actor2.contactDamage > 1) ? (short)(actor2.contactDamage >> 1) : actor2.contactDamage;
                                if (previousHealth > GameCanvas.player.health) {
                                    GameCanvas.player.startFlashing();
                                    if (GameCanvas.player.health <= 0) {
                                        if (actor2.type == 6) {
                                            GameCanvas.bossSprite = actor2;
                                            GameCanvas.doorSprite = LevelMap.findObject((byte)4, (byte)28);
                                            GameCanvas.finalStageUnlocked = true;
                                            this.startCutscene(GameCanvas.stage);
                                            GameCanvas.player.health = Player2.maxEnergy;
                                        }
                                        else {
                                            GameCanvas.player.hurt = true;
                                        }
                                    }
                                    else {
                                        GameCanvas.player.hurt = false;
                                    }
                                    GameAssets.playSound(10);
                                }
                            }
                            for (int j2 = 0; j2 < GameCanvas.player.bullets.length; ++j2) {
                                if (GameCanvas.player.bullets[j2] != null && actor2.alive && actor2.visible && GameCanvas.player.bullets[j2].visible && GameCanvas.player.bullets[j2].alive && collidesWith(GameCanvas.player.bullets[j2], actor2)) {
                                    GameCanvas.player.bullets[j2].lifetime = (short)GameCanvas.player.bullets[j2].cooldown;
                                    this.damageSprite(actor2, j, GameCanvas.player.bulletDamage);
                                    GameCanvas.player.bullets[j2].alive = false;
                                    final byte effect3 = LevelMap.addObject((byte)5, (byte)31, (byte)6, (GameCanvas.player.bullets[j2].facing == -1) ? (actor2.x + actor2.width) : actor2.x, GameCanvas.player.bullets[j2].y, (byte)100, (short)0, (byte)0, (short)0, (short)0, (short)0, (byte)0);
                                    if (effect3 != -1) {
                                        Actor.setAnimation(LevelMap.typeFiveObjects[effect3], (byte)0, true, (byte)(-1));
                                        LevelMap.typeFiveObjects[effect3].visible = true;
                                    }
                                }
                            }
                        }
                        for (int j = 0; j < Physics.pool.length; ++j) {
                            if (Physics.pool[j] != null && Physics.pool[j].alive && GameCanvas.player.state != 8 && collidesWith(GameCanvas.player, Physics.pool[j])) {
                                if (GameCanvas.player.flashTicks < 0) {
                                    GameCanvas.player.health -= Physics.pool[j].contactDamage;
                                    GameAssets.playSound(10);
                                    GameCanvas.player.startFlashing();
                                    if (GameCanvas.player.health <= 0) {
                                        if (Physics.pool[j].kind == 6) {
                                            GameCanvas.bossSprite = LevelMap.findObject((byte)1, (byte)6);
                                            GameCanvas.doorSprite = LevelMap.findObject((byte)4, (byte)28);
                                            GameCanvas.finalStageUnlocked = true;
                                            this.startCutscene(GameCanvas.stage);
                                            GameCanvas.player.health = Player2.maxEnergy;
                                        }
                                        else {
                                            GameCanvas.player.hurt = true;
                                        }
                                    }
                                    else {
                                        GameCanvas.player.hurt = false;
                                    }
                                }
                                Physics.pool[j].visible = false;
                                Physics.pool[j].alive = false;
                            }
                        }
                    }
                    final long delay = System.currentTimeMillis() - GameCanvas.lastFrameTime;
                    final long sleepTime = GameCanvas.frameDelayMs - delay;
                    if (sleepTime > 0L) {
                        try {
                            Thread.sleep(sleepTime);
                        }
                        catch (InterruptedException ex) {}
                    }
                    else {
                        Thread.yield();
                    }
                    if (GameCanvas.player.lives == 0) {
                        this.state = this.STATE_GAME_OVER;
                    }
                }
                else if (this.state == this.STATE_CUTSCENE) {
                    if (GameCanvas.cutscenePhase == 0) {
                        if (GameCanvas.curtainTop >= GameCanvas.curtainBottom) {
                            GameCanvas.cutscenePhase = 1;
                        }
                        else {
                            GameCanvas.curtainTop += 7;
                            GameCanvas.curtainBottom -= 7;
                        }
                        this.sleepMs(10);
                    }
                    else if (GameCanvas.cutscenePhase == 1) {
                        if (GameCanvas.stage == 11 && GameCanvas.bossSprite != null && GameCanvas.bossSprite.type == 6) {
                            GameCanvas.bossSprite.x = GameCanvas.doorSprite.x + 60 + 30;
                            GameCanvas.bossSprite.mode = 0;
                            GameCanvas.bossSprite.subtype = 0;
                            GameCanvas.bossSprite.contactDamage = 0;
                            GameCanvas.bossSprite.facing = -1;
                            GameCanvas.bossSprite.moveDir = -1;
                            Actor.setAnimation(GameCanvas.bossSprite, (byte)3, true, (byte)(-1));
                            Actor.step(GameCanvas.bossSprite);
                            GameCanvas.doorSprite.alive = false;
                            GameCanvas.doorSprite.dormant = true;
                        }
                        if (GameCanvas.stage == 17) {
                            GameCanvas.bossSprite = LevelMap.findObject((byte)1, (byte)6);
                            GameCanvas.bossSprite.facing = -1;
                            GameCanvas.bossSprite.moveDir = -1;
                            Actor.setAnimation(GameCanvas.bossSprite, (byte)3, true, (byte)(-1));
                            Actor.step(GameCanvas.bossSprite);
                        }
                        Physics.deactivateAll();
                        GameCanvas.player.clearBullets();
                        GameCanvas.player.respawn();
                        GameCanvas.player.x = GameCanvas.doorSprite.x;
                        GameCanvas.player.y = GameCanvas.doorSprite.y;
                        GameCanvas.player.homeX = GameCanvas.player.x;
                        GameCanvas.player.homeY = GameCanvas.player.y;
                        GameCanvas.player.moveDir = 1;
                        GameCanvas.player.facing = 1;
                        GameCanvas.savedHealth = GameCanvas.player.health;
                        GameCanvas.player.health = Player2.maxEnergy;
                        GameCanvas.player.flashTicks = -1;
                        GameCanvas.player.setState((byte)0);
                        GameCanvas.player.chargeLeft = 0;
                        GameCanvas.player.pendingAction = (byte)10;
                        GameCanvas.player.update();
                        centerCamera(GameCanvas.player.x, GameCanvas.player.y - GameCanvas.cameraLeadY);
                        moveCamera(GameCanvas.player.x, GameCanvas.player.y - GameCanvas.cameraLeadY, (byte)12);
                        GameCanvas.cutscenePhase = 2;
                        this.sleepMs(10);
                        GameCanvas.curtainTop = GameCanvas.screenHeight >> 1;
                        GameCanvas.curtainBottom = GameCanvas.screenHeight >> 1;
                        GameCanvas.cutsceneIndex = 0;
                        GameCanvas.curtainTarget = GameCanvas.fontLineHeight * GameCanvas.wrapLines + 10;
                    }
                    else if (GameCanvas.cutscenePhase == 2) {
                        if (GameCanvas.curtainTop > GameCanvas.curtainTarget) {
                            GameCanvas.curtainTop -= 7;
                        }
                        GameCanvas.curtainBottom += 7;
                        if (GameCanvas.curtainTop <= GameCanvas.curtainTarget && GameCanvas.curtainBottom >= GameCanvas.screenHeight) {
                            GameCanvas.cutscenePhase = 3;
                            GameCanvas.player.pendingAction = (byte)0;
                        }
                        this.sleepMs(10);
                    }
                    else if (GameCanvas.cutscenePhase == 3) {
                        GameCanvas.player.update();
                        if (Math.abs(GameCanvas.player.homeX - GameCanvas.player.x) >= 60) {
                            GameCanvas.cutscenePhase = 4;
                            GameCanvas.player.setState((byte)0);
                            GameCanvas.player.pendingAction = (byte)10;
                            GameCanvas.player.update();
                        }
                        moveCamera(GameCanvas.player.x, GameCanvas.player.y - GameCanvas.cameraLeadY, (byte)12);
                        this.sleepMs(10);
                    }
                    else if (GameCanvas.cutscenePhase == 4) {
                        moveCamera(GameCanvas.player.x, GameCanvas.player.y - GameCanvas.cameraLeadY, (byte)12);
                        GameCanvas.player.update();
                        for (short j = 0; j < LevelMap.typeFourCount; ++j) {
                            Actor actor15 = LevelMap.typeFourObjects[j];
                            if (actor15.alive && isInsideView(actor15, GameCanvas.cameraX - 80, GameCanvas.cameraY - 80, GameCanvas.cameraRight + 80, GameCanvas.cameraBottom + 80)) {
                                Physics.updateActor(actor15);
                            }
                        }
                        if (!this.textActive) {
                            this.setCurrentText(GameAssets.getString((short)GameCanvas.doorSprite.cutsceneText[GameCanvas.cutsceneIndex + 1]));
                            GameCanvas.cutsceneSpeed = GameCanvas.doorSprite.cutsceneText[GameCanvas.cutsceneIndex];
                            this.textActive = true;
                        }
                        this.sleepMs(10);
                    }
                    else if (GameCanvas.cutscenePhase == 5) {
                        GameCanvas.curtainTop -= 7;
                        GameCanvas.curtainBottom += 7;
                        if (GameCanvas.curtainTop <= 0 && GameCanvas.curtainBottom >= GameCanvas.screenHeight) {
                            GameCanvas.cutscenePhase = 6;
                            GameCanvas.player.pendingAction = (byte)0;
                        }
                        this.sleepMs(10);
                    }
                    else if (GameCanvas.cutscenePhase == 6) {
                        if (GameCanvas.stage == 17) {
                            this.state = this.STATE_GAME_OVER;
                            GameCanvas.pendingReset = true;
                        }
                        else {
                            this.state = this.STATE_PLAYING;
                        }
                        GameCanvas.player.health = GameCanvas.savedHealth;
                        GameAssets.stopAllSounds();
                    }
                }
                else if (this.state == this.STATE_SPLASH) {
                    if (this.subStage == 0) {
                        byte[] imageData = GameAssets.readAsset("/i.pak", 6);
                        GameAssets.logoImage = Image.createImage(imageData, 0, imageData.length);
                        imageData = GameAssets.readAsset("/i.pak", 4);
                        GameAssets.iconImage = Image.createImage(imageData, 0, imageData.length);
                    }
                    else if (this.subStage == 1) {
                        try {
                            GameAssets.initScores("tsbase", (byte)3);
                            GameCanvas.splashLoader.advance(10);
                            LevelMap.loadFrameTable();
                            GameCanvas.splashLoader.advance(10);
                            LevelMap.loadLevelObjects();
                            GameCanvas.splashLoader.advance(5);
                            GameAssets.loadImages(GameCanvas.splashLoader);
                            GameAssets.loadSounds(GameCanvas.splashLoader);
                            GameCanvas.player = new Player2((byte)0);
                            GameCanvas.companion = new Actor((byte)1, (byte)1, 0, 0, (byte)5, (short)20, (byte)0, (short)0, (short)0, (short)0, GameCanvas.player.speed);
                            GameCanvas.splashLoader.advance(5);
                            GameAssets.playMusic(16);
                        }
                        catch (Exception ignored) {
                            System.out.println(" ***** second stage load resources exception *****");
                        }
                    }
                    else if (this.subStage == 5) {
                        GameAssets.logoImage = null;
                        this.menuItems = this.mainMenuItems;
                        this.subMenuState = 0;
                        this.state = this.STATE_MENU;
                    }
                    if (this.subStage < 3) {
                        ++this.subStage;
                    }
                }
                else if (this.state == this.STATE_MENU) {
                    this.sleepMs(50);
                }
                else if (this.state == this.STATE_NEW_GAME) {
                    if (this.transitionReady) {
                        this.sleepMs(100);
                        this.startNewGame();
                        this.state = this.STATE_PLAYING;
                        GameAssets.stopAllSounds();
                        GameAssets.playMusic(14);
                    }
                }
                else if (this.state == this.STATE_PANEL) {
                    if (this.transitionReady && !this.panelClosing) {
                        this.advanceStage();
                        this.sleepMs(400);
                    }
                    if (!this.panelOpen) {
                        this.state = this.STATE_PLAYING;
                        GameAssets.playMusic(14);
                    }
                }
                else if (this.state == this.STATE_CONTINUE) {
                    if (this.transitionReady) {
                        this.sleepMs(100);
                        try {
                            GameCanvas.stage = GameAssets.loadGame(GameCanvas.player);
                            if (GameCanvas.stage == -1) {
                                this.startNewGame();
                            }
                            else {
                                LevelMap.loadLevel(this, GameCanvas.stage);
                            }
                        }
                        catch (Exception ex2) {
                            this.startNewGame();
                        }
                        Physics.deactivateAll();
                        GameCanvas.player.clearBullets();
                        GameCanvas.player.respawn();
                        centerCamera(GameCanvas.player.x, GameCanvas.player.y);
                        moveCamera(GameCanvas.player.x + 10, GameCanvas.player.y, (byte)12);
                        GameCanvas.lastCameraX = GameCanvas.cameraX;
                        GameCanvas.lastCameraY = GameCanvas.cameraY;
                        this.state = this.STATE_PLAYING;
                        GameAssets.stopAllSounds();
                        GameAssets.playMusic(14);
                    }
                }
                else if (this.state == this.STATE_GAME_OVER && this.transitionReady) {
                    this.sleepMs(1000);
                    if (GameAssets.findScoreRank(GameCanvas.player.progress) != -1) {
                        this.state = this.STATE_PASSWORD;
                        GameCanvas.passwordCursor = 0;
                    }
                    else {
                        this.setCurrentText(GameAssets.getScoreNames());
                        this.state = this.STATE_INFO;
                    }
                    this.menuItems = this.mainMenuItems;
                    this.subMenuState = 0;
                    GameCanvas.stage = 1;
                    GameAssets.playMusic(16);
                }
            }
        }
        catch (Exception ex3) {
            try {
                GameAssets.loadStrings();
                this.state = this.STATE_SPLASH;
                this.subStage = 0;
            }
            catch (Exception ex4) {}
        }
    }

    static {
        GameCanvas.lastFrameTime = 0L;
        GameCanvas.frameDelayMs = 40;
        GameCanvas.scrollMode = 0;
        GameCanvas.colorShadow = 2462700;
        GameCanvas.colorBackdrop = 26367;
        GameCanvas.colorHighlight = 13158;
        GameCanvas.colorText = 16777215;
        GameCanvas.colorSelectedText = 10079487;
        GameCanvas.colorBlack = 0;
        GameCanvas.colorTextLight = 16777215;
        GameCanvas.colorTextShadow = 0;
        GameCanvas.colorBarLow = 2462700;
        GameCanvas.colorBarMid = 10079436;
        GameCanvas.colorBarHigh = 16750848;
        GameCanvas.colorBarFull = 16711680;
        GameCanvas.colorBarEmpty = 10066329;
        GameCanvas.colorBorder = 11231755;
        GameCanvas.messageY = 3;
        GameCanvas.menuY = 65;
        GameCanvas.textPadding = 5;
        GameCanvas.defaultWrapLines = 3;
        GameCanvas.wrapLines = 3;
        GameCanvas.titleY = 45;
        GameCanvas.passwordCursor = 0;
        GameCanvas.passwordDigits = new byte[] { 1, 0, 0, 0, 0 };
        GameCanvas.cameraLeadY = 50;
        GameCanvas.cutsceneIndex = 0;
        GameCanvas.cutsceneSpeed = 0;
        GameCanvas.savedHealth = 0;
        GameCanvas.finalStageUnlocked = false;
        GameCanvas.messageTicks = 0;
        GameCanvas.cameraSnapPending = false;
        GameCanvas.stage = 1;
        GameCanvas.lastStage = 0;
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        fontLineHeight = font.getHeight() + 2;
        GameCanvas.splashLoader = null;
        GameCanvas.pendingReset = false;
    }
}
