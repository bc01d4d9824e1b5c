/*
 * Runs a product shop screen for a MIDlet. loadData reads product names and text ids from a byte
 * table. loadConfig matches the comma-separated MG_PRODUCTS property against those names and reads
 * each product's buy and catalogue URIs. selectSlot loads the current product and lays out the
 * screen from the bottom up. Input reaches handleKeys as bits in inputMask, set by decodeInput or
 * pointerPressed, and moves between browsing, confirmation and message states; confirming calls
 * platformRequest and then closes the MIDlet. While the menu is not ready, decodeInput reads digit
 * key sequences into the static flags that readProperty uses to override application properties.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Product shop screen. It lists the products named in the MG_PRODUCTS application property and
 * opens a buy or catalogue URI through the platform. Call setFonts and loadData before init,
 * since init reads both the fonts and the product tables.
 */
public abstract class BuyMenu {
    /**
     * Holds the most recent key digits as 4-bit nibbles; as a short it keeps only the last four,
     * because older nibbles shift out.
     */
    private short parseBuffer  = 0;
    /**
     * Input bits collected by decodeInput (OR-ed in) or pointerPressed (replaced) and consumed and
     * cleared by handleKeys.
     */
    private int   inputMask    = 0;
    /**
     * 0 while reading a key sequence, 1 while waiting for the value digit of the override chosen
     * by pendingKind.
     */
    private int   parseState   = 0;
    /**
     * Index into flags that the next value digit will set.
     */
    private int   pendingKind  = -1;
    private boolean showButtons = true;
    static private final byte ARROW_SIZE = 8;
    static private final byte MAX_SLOT   = 6;
    /**
     * Equals 14; selectSlot halves it to 7 to narrow the text wrap width when no badge is shown.
     */
    static private final byte BAR_WIDTH  = (byte) (0 + ARROW_SIZE + MAX_SLOT);
    private PackedString leftButton  = null;
    private PackedString rightButton = null;
    private MIDlet midlet = null;
    private Object[] fonts = null;

    private boolean ready = false;

    private Bitmap badge  = null;

    /**
     * Position in slotMap of the product on screen.
     */
    private int index    = 0;
    /**
     * Entry of slotMap for the current position: an index into names, or -1 for the LOG entry.
     */
    private int selected = 0;

    private String pendingUrl = null;

    /**
     * 0 highlights the buy row, 1 the catalogue row, and 2 means neither row exists, so confirm
     * does nothing.
     */
    private int mode = 0;

    private boolean hasBuy = true;
    private boolean hasCat = true;

    private String[] names    = null;
    private short [] titleIds   = null;
    private short [] rowIds     = null;
    private short [] cardIds       = null;

    /**
     * One entry per accepted MG_PRODUCTS item, in property order: an index into names, or -1 for
     * LOG; buyUris and catUris are indexed by the same position.
     */
    private int[]    slotMap = null;
    private String[] buyUris = null;
    private String[] catUris = null;

    /**
     * Override slots filled by key sequences, with -1 meaning no override: 0 replaces MG_Impl, 1
     * and 2 hide catalogue or buy URIs when set to 2, 3 limits the product count, and 4 rotates
     * the product list.
     */
    static private final byte[] flags = new byte[5];
    /**
     * Makes readProperty apply the flags and makes init and hasProducts reload the configuration.
     */
    static private boolean propDirty  = false;

    /**
     * 0 none, 1 static, 2 wap, 3 wapstatic, taken from MG_Impl by loadConfig.
     */
    private int implMode = 0;

    /**
     * 0 browsing, 1 confirming a URI, 2 showing the texts[0] message.
     */
    private int state = 0;
    /**
     * True when the texts[9] header fits above the product; decided by selectSlot.
     */
    private boolean hasMore = false;

    private short[]         messageLines     = null;
    private short[]         confirmLines     = null;
    private short[]         cardLines     = null;
    private PackedString cardText   = null;
    private PackedString titleText  = null;
    private PackedString rowText  = null;
    private int scrollHeight = 0;
    private int rowWidth       = 0;
    /**
     * Counts down from MAX_SLOT to 0 once per paint and wraps around; the arrows shift by half of
     * it.
     */
    private int animPhase      = MAX_SLOT;
    private int titleY         = 0;
    private int centerY        = 0;
    private int cardY          = 0;
    private int buyY           = 0;
    private int catY           = 0;
    /**
     * Height of the soft button strip, 0 when buttons are hidden; layout and the centred prompts
     * both exclude it.
     */
    private int softKeyHeight   = 0;
    private short[]         textIds    = new short[11];
    private PackedString[]   texts     = new PackedString[11];
    private int height      = -1;
    private int width       = -1;
    private int savedColor  = 0;

    public BuyMenu(int width, int height) {
        this.width  = width;
        this.height = height;

        // flags is static, so every new instance drops overrides set through an earlier one, while
        // propDirty keeps whatever value it had.
        for(int i=0; i<flags.length; ++i) {
            flags[i] = -1;
        }
    }

    public abstract Bitmap loadIcon(String iconToLoad);

    public final void init() {
        // The configuration is read on first use and read again after a key sequence changed an
        // override; nothing in this class clears propDirty, so each later init reloads it.
        if( slotMap == null ) {
            loadConfig();
        }
        else if( propDirty ) {
            loadConfig();
        }

        // Texts must be resolved before selectSlot, which assigns entries of texts to the buttons
        // and row labels.
        for(int i=0; i<texts.length; ++i) {
            texts[i] = CharMap.load(textIds[i], null);
        }

        // Each init starts at the first product in browsing state.
        this.index = 0;

        this.ready = true;
        this.state = 0;
        selectSlot(this.index);

        CharMap.setFont(fonts[0]);

        // Both prompts are wrapped once here, 10 pixels narrower than the screen, and reused by
        // every paint in states 1 and 2.
        messageLines = CharMap.wrapText(texts[0], null, this.width-10, (short) 124);
        confirmLines = CharMap.wrapText(texts[4], null, this.width-10, (short) 124);
    }

    public final void handleKeys() {
        // Each branch acts on at most one command per call; the first matching test wins.
        switch(state) {
        case 0:
            // previous product
            if( 0 != (0x804 & inputMask) && slotMap.length > 0 ) {
                index--;
                if (index < 0) {
                    index  = slotMap.length -1;
                }
                selected = slotMap[index];
                selectSlot(index);
            }
            // next product
            else if( 0 != (0x2008 & inputMask) && slotMap.length > 0 ) {
                index++;
                index %= slotMap.length;
                selected = slotMap[index];
                selectSlot(index);
            }
            // toggle between buy and catalogue
            else if( 0 != ((0x201 | 0x8002) & inputMask) &&
                     slotMap.length > 0 &&
                     hasBuy && hasCat ) {
                if( mode == 1 ) {
                    mode = 0;
                }
                else {
                    mode = 1;
                }
            }
            // back
            else if( 0 != (0x80040 & inputMask) ) {
                ready = false;
            }
            // confirm
            else if( 0 != (0x1030 & inputMask) ) {
                 if( mode == 0 ) {
                     pendingUrl = buyUris[index];
                     this.leftButton  = texts[7];
                     this.rightButton = texts[8];
                     state = 1;
                 }
                 else if ( mode == 1 ) {
                     // The static mode, or wapstatic without a catalogue URI, has nothing to open
                     // and shows the texts[0] message.
                     if( implMode == 1 || (implMode == 3 && (catUris[index] == null || catUris[index].compareTo("") == 0)) ) {
                         this.leftButton  = null;
                         this.rightButton = texts[6];
                         state = 2;
                     }
                     else {
                         this.leftButton  = texts[7];
                         this.rightButton = texts[8];
                         pendingUrl = catUris[index];
                         state = 1;
                     }
                 }
            }
            break;
        case 1:
            if( 0 != (0x80040 & inputMask) ) {
                this.leftButton  = texts[5];
                this.rightButton = texts[6];
                state = 0;
            }
            else if( 0 != (0x20 & inputMask) ) {
                try {
                    midlet.platformRequest(pendingUrl);
                }
                catch (Exception e) {
                }
                try {
                    BaseMidlet.shutdown();
                    midlet.notifyDestroyed();
                }
                catch(Exception e) {
                }
            }
            break;
        case 2:
            if( 0 != (0x80040 & inputMask) ) {
                this.leftButton  = texts[5];
                this.rightButton = texts[6];
                state = 0;
            }
            break;
        }

        // Clearing here makes each press act once, however many frames follow.
        inputMask = 0;
    }

    public final boolean isReady() {
        return ready;
    }

    public final void paint(Graphics2 g) {
        // bg
        savedColor = g.graphics.getColor();
        g.setClip(0, 0, width, height);
        g.setColor(16777215);
        g.fillRect(0, 0, width, height);
        g.setColor(savedColor);

        switch(state) {
        case 0:
            animPhase--;
            if( animPhase < 0 ) {
                animPhase = MAX_SLOT;
            }

            // The header strip is scrollHeight tall, the value selectSlot reserved for it.
            if( hasMore ) {
                g.setColor(19855);
                CharMap.setFont(fonts[4]);
                g.fillRect(0, 0, width, scrollHeight);
                g.setColor(savedColor);
                CharMap.drawText(texts[9], width >> 1, 1, CharMap.HCENTER | CharMap.TOP);
            }

            if( badge != null ) {
                g.drawImage(badge, width >> 1, titleY, CharMap.HCENTER | CharMap.TOP);

                if( slotMap.length > 1 ) {
                    // (width - badgeWidth)>>2 is the middle of the margin beside the badge,
                    // because - binds tighter than >>; with width 240 and a badge 80 wide the left
                    // arrow tip is at 40-4 = 36 and the right one at 240-40+4 = 204.
                    drawLeftArrow(g, (width - badge.image.getWidth()>>2) - (ARROW_SIZE>>1), centerY);
                    drawRightArrow( g, width - (width - badge.image.getWidth()>>2) + (ARROW_SIZE>>1), centerY);
                }

                CharMap.setFont(fonts[0]);
                // The first entry of cardLines serves as the number of lines to draw.
                CharMap.drawWrappedText(cardText, cardLines, 1,cardLines[0], width >> 1, cardY, CharMap.HCENTER | CharMap.TOP);
            }
            else {
                CharMap.setFont(fonts[0]);
                CharMap.drawText(titleText, width >> 1, titleY, CharMap.HCENTER | CharMap.TOP);
                CharMap.drawWrappedText(cardText, cardLines, 1,cardLines[0], width >> 1, cardY, CharMap.HCENTER | CharMap.TOP);

                if( slotMap.length > 1 ) {
                    drawLeftArrow(g, 1,       centerY);
                    drawRightArrow( g, width-1, centerY);
                }
            }

            if( hasBuy ) {
                drawRow(g, buyY, rowWidth, texts[10], mode == 0);
            }

            if( hasCat ) {
                drawRow(g, catY, rowWidth, rowText, mode == 1);
            }
            break;

        case 1:
            {
                CharMap.setFont(fonts[0]);
                // (height-softKeyHeight)>>1 centres the prompt in the area above the soft button
                // strip.
                CharMap.drawWrappedText(texts[4], confirmLines, 1,confirmLines[0], width >> 1, height-softKeyHeight >> 1, CharMap.HCENTER | CharMap.VCENTER);
                break;
            }

        case 2:
            {
                CharMap.setFont(fonts[0]);
                CharMap.drawWrappedText(texts[0], messageLines, 1,messageLines[0], width >> 1, height-softKeyHeight >> 1, CharMap.HCENTER | CharMap.VCENTER);
                break;
            }
        }

        if( showButtons ) {
            CharMap.setFont(fonts[3]);
            if( leftButton != null ) {
                // Adding the line gap puts the bottom of the glyphs, not of the full line, 2
                // pixels above the screen edge.
                CharMap.drawText(leftButton, 2, height + CharMap.getLineGap() - 2, CharMap.LEFT | CharMap.BOTTOM);
            }
            if( rightButton != null ) {
                CharMap.drawText(rightButton, width - 2, height + CharMap.getLineGap() - 2, CharMap.RIGHT | CharMap.BOTTOM);
            }
        }
    }

    public final void setFonts(Object[] fonts) {
        this.fonts = fonts;
    }

    public final byte decodeInput(int inputToDecode) {
        // Outside the menu, input is treated as digit keys for the override sequences instead of
        // being queued.
        if( false == ready ) {
            // key sequences entered outside the menu override the shop properties
            byte bitIndex = -1;
            // Takes the lowest set bit among input bits 7 to 16 as the digit, 0 to 9.
            for(byte i=0; i<10; ++i) {
                if( 0 !=  ((1<<(i+7)) & inputToDecode) ) {
                    bitIndex = i;
                    break;
                }
            }

            // Input with none of those bits resets any partial sequence.
            if( -1 == bitIndex ) {
                parseState  = 0;
                parseBuffer = 0;
                return 0;
            }

            if( 0 == parseState ) {
                // Appends digit+1 as a new nibble, so each digit, including 0, leaves a nonzero
                // nibble.
                parseBuffer <<= 4;
                parseBuffer  |= (bitIndex + 1);

                // A full sequence either waits for a value digit with pendingKind naming the flag,
                // or, for one sequence, turns on list rotation at once; a return of 1 reports a
                // completed setting.
                if( -26472 == parseBuffer ) {
                    pendingKind = 3;
                    parseState = 1;
                    return 0;
                }
                else if( -26461 == parseBuffer ) {
                    flags[4] = 1;
                    propDirty = true;
                    parseState  = 0;
                    parseBuffer = 0;
                    return 1;
                }
                else if( -26475 == parseBuffer ) {
                    pendingKind = 0;
                    parseState = 1;
                    return 0;
                }
                else if( -26473 == parseBuffer ) {
                    pendingKind = 1;
                    parseState = 1;
                    return 0;
                }
                else if( -26476 == parseBuffer ) {
                    pendingKind = 2;
                    parseState = 1;
                    return 0;
                }
            } else if( 1 == parseState ) {
                boolean ok = true;
                // Kind 0 accepts digits 0 to 3, matching the four MG_Impl values readProperty can
                // return; kinds 1 and 2 accept 0 to 2; kind 3 takes any digit as a product limit.
                if( 0 == pendingKind ) {
                    if( bitIndex < 0 || bitIndex > 3 ) {
                        ok = false;
                    } else {
                        ok = true;
                    }
                }
                else if( 2 == pendingKind || 1 == pendingKind ) {
                    if ( bitIndex < 0 || bitIndex > 2 ) {
                        ok = false;
                    } else {
                        ok = true;
                    }
                }

                if( ok ) {
                    flags[pendingKind] = bitIndex;
                    propDirty          = true;
                }

                // Valid or not, the value digit ends the sequence and is reported with 1.
                parseState = 0;
                parseBuffer     = 0;

                return 1;
            }

            return 0;
        }

        inputMask |= inputToDecode;

        return 0;
    }

    public final void loadData(byte[] data) {
        int offset = 0;
        // Layout: one skipped byte, a product count byte, each name as a length byte and its
        // bytes, then title, row and card id tables of count shorts each, then one short per entry
        // of texts.
        offset++; // first byte is skipped
        // The count is a signed byte, so at most 127 products can be described.
        byte numProducts = data[offset++];
        names = new String[numProducts];
        titleIds = new short[numProducts];
        rowIds = new short[numProducts];
        cardIds = new short[numProducts];
        for(byte i=0; i<numProducts; ++i) {
            byte nameSize = data[offset++];
            // Builds the name with the platform default character encoding.
            names[i] = new String(data, offset, nameSize);
            offset += nameSize;
        }

        int numProducts2BytesAway = numProducts << 1;
        int numProducts4BytesAway = numProducts << 2;
        for(int i=0; i<numProducts; ++i) {
            // The three tables are read side by side, 2n and 4n bytes apart for n products.
            titleIds[i] = CharMap.readShort(data, offset);
            rowIds[i] = CharMap.readShort(data, offset + numProducts2BytesAway);
            cardIds[i] = CharMap.readShort(data, offset +numProducts4BytesAway);
            offset += 2;
        }

        // After the loop offset has passed only the first table; adding 4n skips the other two, so
        // with n = 2 the text ids start 12 bytes after the tables begin.
        offset += numProducts4BytesAway;
        for(int i=0; i<texts.length; ++i) {
            textIds[i] = CharMap.readShort(data, offset);
            offset += 2;
        }
    }

    /**
     * Loads the configuration the same way init does, so it can be called before init to decide
     * whether to show the shop.
     */
    public final boolean hasProducts() {
        if( null == slotMap ) {
            loadConfig();
        }
        else if( propDirty ) {
            loadConfig();
        }

        // Any unusable MG_Impl or an empty or unmatched product list leaves implMode at 0.
        return 0 != implMode;
    }

    private void loadConfig() {
        midlet = CharMap.midlet;

        String impl = readProperty("MG_Impl");
        if( null == impl ) {
            implMode = 0;
            return;
        }

        // Matching is case-insensitive; an override value such as off falls to the default branch.
        switch(impl.toLowerCase()){
        case "static":
            implMode = 1;
            break;

        case "wap":
            implMode = 2;
            break;

        case "wapstatic":
            implMode = 3;
            break;

        default:
            implMode = 0;
            return;
        }

        String products = readProperty("MG_PRODUCTS");
        if( null == products || 0 == products.length() ) {
            implMode = 0;
            return;
        }

        int index      = -1;
        int lastIndex  = -1;
        int numProducts = 0;
        // First pass only counts entries, so the arrays can be sized: LOG always counts, other
        // entries only when they equal a loaded name exactly, and repeats count again.
        do {
            index = products.indexOf(',', lastIndex + 1);

            String productName = null;
            if( index == -1 ) {
                productName = products.substring(lastIndex + 1);
            }
            else {
                productName = products.substring(lastIndex + 1, index);
            }
            lastIndex = index;

            if( !productName.equals("LOG") ) {
                boolean found = false;
                for(int i=0; i< names.length; ++i) {
                    if( names[i].equals(productName) ) {
                        found = true;
                        break;
                    }
                }

                if( found ) {
                    ++numProducts;
                }
            }
            else {
                ++numProducts;
            }
        } while( index != -1);
        if( 0 == numProducts ) {
            implMode = 0;
        }

        slotMap = new int[numProducts];
        buyUris = new String[numProducts];
        catUris = new String[numProducts];

        // -1 = LOG
        //  N = index into names
        // -2 = not found
        index   = -1;
        lastIndex = -1;
        // Second pass fills one slot per counted entry; an unknown name is skipped by stepping i
        // back, so with names {A} the list A,X,LOG gives slotMap {0, -1}.
        for(int i = 0; i < slotMap.length; ++i) {
            index = products.indexOf(',', lastIndex + 1);

            String productName = null;
            if(index == -1) {
                productName = products.substring(lastIndex + 1);
            }
            else {
                productName = products.substring(lastIndex + 1, index);
            }
            lastIndex = index;

            if( !productName.equals("LOG") ) {
                slotMap[i] = -2;
                buyUris[i] = null;
                catUris[i] = null;
                for(int n=0; n<names.length; ++n) {
                    if( names[n].equals(productName) ) {
                        slotMap[i]   = n;
                        // URIs are looked up by product name and trimmed; a missing property stays
                        // null, which selectSlot treats like an empty string.
                        buyUris[i] = readProperty("MG_BUYURI_" + productName);
                        catUris[i] = readProperty("MG_CATURI_" + productName);
                        if( null != buyUris[i] ) {
                            buyUris[i] = buyUris[i].trim();
                        }
                        if( null != catUris[i] ) {
                            catUris[i] = catUris[i].trim();
                        }
                        break;
                    }
                }
                if(slotMap[i] == -2) {
                    --i;
                }
            }
            else {
                slotMap[i] = -1;
                buyUris[i] = null;
                // The LOG entry has no buy URI and takes its catalogue URI from MG_CATURI_LOG.
                catUris[i] = readProperty("MG_CATURI_LOG");
                if( null != catUris[i] ) {
                    catUris[i] = catUris[i].trim();
                }
            }
        }
    }

    private String readProperty(String prop) {
        // Overrides apply only after a key sequence set propDirty; otherwise every lookup goes
        // straight to the application properties.
        if( propDirty ) {
            if(prop.startsWith("MG_CATURI_")) {
                if( 2 == flags[1] ) {
                    return null;
                }
            }
            else if(prop.startsWith("MG_BUYURI_")) {
                if( 2 == flags[2] ) {
                    return null;
                }
            }

            if( prop.equals("MG_Impl") ) {
                // flags[0] of -1 matches no case and falls through to the real property.
                switch(flags[0]){
                case 0:
                    return "off";
                case 1:
                    return "static";
                case 2:
                    return "wap";
                case 3:
                    return "wapstatic";
                }
            }

            if( prop.equals("MG_PRODUCTS") ) {
                String value = midlet.getAppProperty(prop);
                if( null == value ) {
                    return null;
                }
                else if( flags[3] == 0 ) {
                    return "";
                }

                value = value.trim();
                if( flags[3] != -1 ) {
                    int index = -1;
                    int lastIndex = -1;
                    byte amount = flags[3];
                    int i=0;

                    // Keeps the first flags[3] entries: for A,B,C with 2 the loop stops at the
                    // comma after B and the value becomes A,B; with as many entries as the limit
                    // or fewer, index ends at -1 and the value stays whole.
                    while( i < amount && -1 != (index = value.indexOf(',', lastIndex + 1)) ) {
                        lastIndex = index;
                        ++i;
                    }

                    if( -1 != index ) {
                        value = value.substring(0, lastIndex);
                    }
                }

                // Moves the first entry to the end, so A,B,C becomes B,C,A; a single entry is
                // returned unchanged.
                if( flags[4] != -1 ) {
                    int ix;
                    if( (ix = value.indexOf(',', 0)) == -1) {
                        return value;
                    }

                    value = new StringBuffer().append(value.substring(ix+1)).append(',').append(value.substring(0, ix)).toString();
                }
                return value;
            }
        }

        return midlet.getAppProperty(prop);
    }

    private void selectSlot(int index) {
        selected  = slotMap[index];
        if( selected != -1 ) {
            badge     = loadIcon(names[selected]);
            cardText     = CharMap.load(cardIds[selected], null);
            rowText      = CharMap.load(rowIds[selected], null);
            titleText      = CharMap.load(titleIds[selected], null);
            // static offers only the catalogue row, wap offers each row whose URI is non-empty,
            // and wapstatic always offers the catalogue row and adds buy when a buy URI exists.
            switch(implMode) {
            case 1:
                hasBuy = false;
                hasCat = true;
                mode   = 1;
                break;
            case 2:
                hasBuy = (buyUris[index] != null && buyUris[index].compareTo("") != 0);
                hasCat = (catUris[index] != null && catUris[index].compareTo("") != 0);

                if( hasBuy ) {
                    mode   = 0;
                }
                else if( hasCat ) {
                    mode   = 1;
                }
                else {
                    mode   = 2;
                }
                break;
            case 3:
                hasCat = true;
                if(buyUris[index] != null && buyUris[index].compareTo("") != 0) {
                    hasBuy = true;
                    mode   = 0;
                }
                else {
                    hasBuy = false;
                    mode   = 1;
                }
                break;
            }
        }
        else {
            badge      = loadIcon("LOG");
            cardText      = texts[1];
            rowText       = texts[2];
            titleText       = texts[3];
            hasBuy = false;
            // The LOG entry never has a buy row; only wap without a catalogue URI leaves it with
            // no row at all.
            if(implMode == 2 && (catUris[index] == null || catUris[index].compareTo("") == 0) ) {
                hasCat = false;
                mode   = 2;
            }
            else {
                hasCat = true;
                mode   = 1;
            }
        }

        // With no row to choose, only the right soft button (back) is offered.
        if( mode == 2 ) {
            this.leftButton  = null;
        }
        else {
            this.leftButton  = texts[5];
        }
        this.rightButton = texts[6];

        // lay out the screen from the bottom up
        BuyMenu buyMenu;
        buyMenu = this;
        // Rows start at four fifths of the screen width, 192 pixels for a width of 240, and grow
        // to fit their label.
        rowWidth     = (buyMenu.width<<2)/5;
        int usedHeight = buyMenu.height;
        buyMenu.softKeyHeight = 0;

        if( buyMenu.showButtons ) {
            CharMap.setFont(buyMenu.fonts[3]);
            buyMenu.softKeyHeight = CharMap.getFontHeight() - CharMap.getLineGap();
            usedHeight -= buyMenu.softKeyHeight;
        }

        usedHeight -= 2;

        // Each row takes 5 pixels plus one text line, measured in the highlight font if it is the
        // selected row.
        if( buyMenu.hasCat ) {
            usedHeight -= 5;
            if( buyMenu.mode == 1 ) {
                CharMap.setFont(buyMenu.fonts[2]);
            }
            else {
                CharMap.setFont(buyMenu.fonts[1]);
            }
            usedHeight -= CharMap.getFontHeight() - CharMap.getLineGap();
            buyMenu.catY = usedHeight;

            // 12 pixels of padding plus one font height, room for the marker drawRow may put at
            // the left.
            int w = 3 + 3 + CharMap.stringWidth(buyMenu.rowText) + 3 + 3 + CharMap.getFontHeight() - CharMap.getLineGap();
            if( w > buyMenu.rowWidth ) {
                buyMenu.rowWidth = w;
            }
        }

        if( buyMenu.hasBuy ) {
            usedHeight -= 5;
            if( buyMenu.mode == 0 ) {
                CharMap.setFont(buyMenu.fonts[2]);
            }
            else {
                CharMap.setFont(buyMenu.fonts[1]);
            }
            usedHeight -= CharMap.getFontHeight() - CharMap.getLineGap();
            buyMenu.buyY = usedHeight;

            int w = 3 + 3 + CharMap.stringWidth(buyMenu.texts[10]) + 3 + 3 + CharMap.getFontHeight() - CharMap.getLineGap();
            if( w > buyMenu.rowWidth ) {
                buyMenu.rowWidth = w;
            }
        }

        // With both rows the buy row moves up 2 more pixels to leave a gap above the catalogue
        // row.
        if( buyMenu.hasCat && buyMenu.hasBuy ) {
            usedHeight -= 2;
            buyMenu.buyY = usedHeight;
        }

        usedHeight -= 2;

        if( buyMenu.badge != null ) {
            CharMap.setFont(buyMenu.fonts[0]);
            buyMenu.cardLines = CharMap.wrapText(buyMenu.cardText, null, buyMenu.width-2, (short) 124);
            int lineHeight = CharMap.getFontHeight();
            // The badge layout wraps the card text almost to full width and places the badge image
            // above it; centerY is the badge middle, where arrows and their touch zones go.
            usedHeight -= (buyMenu.cardLines[0] * lineHeight - CharMap.getLineGap());
            buyMenu.cardY = usedHeight;

            usedHeight -= buyMenu.badge.image.getHeight();
            buyMenu.titleY = usedHeight;
            buyMenu.centerY = buyMenu.titleY + (buyMenu.badge.image.getHeight()>>1);
        }
        else {
            CharMap.setFont(buyMenu.fonts[0]);
            // Without a badge the title text replaces it and the card wraps 7 pixels narrower,
            // leaving room for the edge arrows.
            buyMenu.cardLines = CharMap.wrapText(buyMenu.cardText, null, buyMenu.width-(BAR_WIDTH>>1), (short) 124);
            int lineHeight = (CharMap.getFontHeight());
            usedHeight -= (buyMenu.cardLines[0] * lineHeight);
            buyMenu.cardY = usedHeight;

            usedHeight -= CharMap.getFontHeight();
            buyMenu.titleY = usedHeight;
            buyMenu.centerY = buyMenu.titleY + ((CharMap.getFontHeight() - CharMap.getLineGap())>>1);
        }

        --usedHeight;

        CharMap.setFont(buyMenu.fonts[4]);
        int lineHeight = (CharMap.getFontHeight() - CharMap.getLineGap());
        scrollHeight = lineHeight + 1;
        scrollHeight += 1;
        // The texts[9] header is shown only if it still fits, font height plus 2 pixels.
        if( usedHeight >= scrollHeight ) {
            buyMenu.hasMore = true;
            usedHeight -= scrollHeight;
        }
        else {
            buyMenu.hasMore = false;
        }

        // spread the remaining space between the elements
        if( usedHeight > 0 ) {
            int gabness    = usedHeight * 3 / 10;
            int followGab1 = usedHeight >> 2;
            int followGab2 = usedHeight >> 2;
            buyMenu.titleY -= usedHeight - gabness;
            buyMenu.centerY -= usedHeight - gabness;
            buyMenu.cardY -= usedHeight - gabness - followGab1;
            buyMenu.buyY -= usedHeight - gabness - followGab1 - followGab2;
            buyMenu.catY -= usedHeight - gabness - followGab1 - followGab2;
        }
    }

    private void drawLeftArrow(Graphics2 g, int x, int y) {
        // The arrow is a filled triangle whose tip is at x, opening 8 pixels right and 8 up and
        // down, then outlined; the phase moves it 0 to 3 pixels.
        x += (animPhase>>1);
        g.setColor(19855);
        for(int i=0; i<=ARROW_SIZE; ++i) {
            g.drawLine(x+i,  y-i,
                x+i,  y+i);
        }
        g.setColor(7314887);
        g.drawLine(x, y, x+ARROW_SIZE, y-ARROW_SIZE);
        g.drawLine(x, y, x+ARROW_SIZE, y+ARROW_SIZE);
        g.drawLine(x+ARROW_SIZE, y-ARROW_SIZE, x+ARROW_SIZE, y+ARROW_SIZE);
        g.setColor(savedColor);
    }

    private void drawRightArrow(Graphics2 g, int x, int y) {
        // Mirror of drawLeftArrow: tip at x, opening to the left, shifted left by the same phase.
        x -= (animPhase>>1);
        g.setColor(19855);
        for(int i=0; i<=ARROW_SIZE; ++i) {
            g.drawLine(x-i,  y-i,
                x-i,  y+i);
        }

        g.setColor(7314887);
        g.drawLine(x, y, x-ARROW_SIZE, y-ARROW_SIZE);
        g.drawLine(x, y, x-ARROW_SIZE, y+ARROW_SIZE);
        g.drawLine(x-ARROW_SIZE, y-ARROW_SIZE, x-ARROW_SIZE, y+ARROW_SIZE);
        g.setColor(savedColor);
    }

    private void drawRow(Graphics2 g, int y, int width, PackedString text, boolean hightlight) {
        boolean solid = false;

        if( hightlight ) {
            CharMap.setFont(fonts[2]);
            // When the highlight font is the same as the normal one, a filled triangle marks the
            // selected row instead.
            if( fonts[2] == fonts[1] ) {
                solid = true;
            }
        }
        else {
            CharMap.setFont(fonts[1]);
        }
        int size = CharMap.getFontHeight() - CharMap.getLineGap();
        // Row height is the text height plus 5 pixels, the same value pointerPressed uses for its
        // hit test.
        int rowHeight = size + 3 + 2;
        int x = this.width - width >> 1;
        g.setColor(0);
        // A shape filled one pixel smaller over a full-size fill leaves an edge on the right and
        // bottom, and the lines give the top and left edges a second colour.
        g.fillRect(x,  y, width, rowHeight);

        g.setColor(19855);
        g.fillRect(x,  y, width-1, rowHeight-1);

        g.setColor(7314887);
        g.drawLine(x+1, y+1, x+width-2, y+1);
        g.drawLine(x+1, y+1, x+1, y+rowHeight-3);

        if( solid ) {
            g.setColor(16777215);

            int centerX = x + (size>>1) + 3;
            int centerY = y + (rowHeight>>1);
            int radius = (size>>1)-1;

            for(int i=0; i<=radius; ++i) {
                g.drawLine(    centerX-i,
                                  centerY-i,
                                  centerX-i,
                                  centerY+i);
            }
        }

        g.setColor(savedColor);

        int flags = CharMap.TOP | CharMap.HCENTER;
        // The label is centred on the screen, which is also the centre of the row.
        int x2   = this.width>>1;
        int y2   = y+2;
        CharMap.drawText(text, x2, y2, flags);
    }

    public final void pointerPressed(int x, int y) {
        // A touch replaces any pending key bits with the bits it sets here.
        this.inputMask = 0;

        switch(state) {
        case 0:
            if( badge != null ) {
                if( slotMap.length > 1 ) {
                    // Same arrow centres as paint; each zone spans 40 pixels square around the
                    // centre, exclusive at its edges.
                    int center = (width - badge.image.getWidth())>>2;
                    if( x > (center-20) && x < (center+20) &&
                        y > (centerY-20) && y < (centerY+20) ) {
                        this.inputMask |= 4;
                    }

                    center = width - ((width - badge.image.getWidth())>>2);
                    if( x > (center-20) && x < (center+20) &&
                        y > (centerY-20) && y < (centerY+20) ) {
                        this.inputMask |= 8;
                    }
                }
            }
            else if( slotMap.length > 1 ) {
                if( x > 1 && x < 41 &&
                    y > (centerY-20) && y < (centerY+20) ) {
                    this.inputMask |= 4;
                }

                if( x > width-1-40 && x < width-1 &&
                    y > (centerY-20) && y < (centerY+20) ) {
                    this.inputMask |= 8;
                }
            }

            if( hasBuy ) {
                // Row height is measured with the font CharMap has set at the moment, and touching
                // a row both selects it and sets the confirm bit.
                int height  = (CharMap.getFontHeight() - CharMap.getLineGap()) + 3 + 2;
                int x2 = (width - rowWidth)>>1;
                int y2 = buyY;
                if( x > x2 && x < x2+rowWidth && y > y2 && y < y2+height) {
                    mode = 0;
                    this.inputMask |= 0x10;
                }
            }

            if( hasCat ) {
                int height  = (CharMap.getFontHeight() - CharMap.getLineGap()) + 3 + 2;
                int x2 = (width - rowWidth)>>1;
                int y2 = catY;
                if( x > x2 && x < x2+rowWidth && y > y2 && y < y2+height) {
                    mode = 1;
                    this.inputMask |= 0x10;
                }
            }
            break;

        default:
            break;
        }

        // Soft buttons are tested only when the touch hit nothing else: the bottom 25 pixels of
        // the left or right third of the screen.
        if( showButtons && 0 == this.inputMask ) {
            int leftBY;
            leftBY = height - 25;
            if( leftButton != null &&
                x < width/3        &&
                y > leftBY ) {
                this.inputMask |= 0x20;
            }

            int rightBX, rightBY;
            rightBX = (2*width)/3;
            rightBY = height - 25;
            if( rightButton != null &&
                x > rightBX         &&
                y > rightBY) {
                this.inputMask |= 0x40;
            }
        }
    }

}
