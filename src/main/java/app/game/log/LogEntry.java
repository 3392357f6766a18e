/*
 * Builds one display row for a game log view: a short symbol, text, fill and mark colours, a
 * title, a body and the day used for jumping. Three constructors cover a plain game-master
 * message, a staged player action, and a role-specific report chosen by RoleType. Both action
 * constructors read the shared Game singleton for player colours and the open-info flag, which
 * switches titles and bodies between localized labels and raw identifiers. Bodies are assembled in
 * a StringBuilder borrowed from StringBuilderPool and handed back once copied into body. Every
 * field except title is final.
 */
package app.game.log;

import android.graphics.Color;

import java.util.List;

import app.roles.ScoredPlayer;
import app.roles.Game;

import com.alvotec.dadw.ui.game.RoleType;

import game.action.GameAction;
import game.action.Query;
import game.action.Labeled;
import game.action.ActionType;
import game.action.TalkAction;
import game.action.Colour;
import stats.ListMap;
import stats.StringBuilderPool;
import werewolf.agent.Player;

/**
 * ログエントリー
 */

public class LogEntry {

    /**
     * Short tag drawn on the row's mark: the day number, the player id, a one-character role sign,
     * or empty.
     */
    public final String symbol;
    /**
     * textColor, fillColor and markColor hold packed ARGB ints as produced by
     * android.graphics.Color.
     */
    public final int textColor;
    public final int fillColor;
    public final int markColor;
    /**
     * The only non-final field: the RoleType constructor first sets it to the player's name, and
     * many cases then replace it. It can also be changed after construction.
     */
    public String title;
    public final String body;
    /** The game day of the row's action (0 for a system message), for the day jump. */
    public final int day;

    /**
     * Row for a message with no acting player: fixed grey-on-black colours, a '*' symbol, and the
     * game master's name from the Game singleton as title.
     */
    public LogEntry(String text){
        symbol = "*";
        day = 0;
        textColor = Color.LTGRAY;
        fillColor = Color.BLACK;
        markColor = Color.BLACK;

        title = Game.getInstance().getGmName();
        body = text;
    }

    /**
     * Row for an ordinary player action. stage only picks the text and fill colours. The symbol
     * shows the day argument as text, while the day field is taken from the action itself, so the
     * two differ if the caller passes a different value.
     */
    public LogEntry(final int stage, final int day, final GameAction action){
        symbol = Integer.toString(day);
        this.day = action.getDay();

        // Stages 0 to 6 each have a fixed colour pair; any other value, including a negative one,
        // falls to the default yellowish text on black.
        switch (stage){
            case 0:
                textColor = Color.rgb(150,150,150);
                fillColor = Color.BLACK;
                break;
            case 1:
                textColor = Color.LTGRAY;
                fillColor = Color.DKGRAY;
                break;
            case 2:
                textColor = Color.BLACK;
                fillColor = Color.rgb(200, 0, 0);
                break;
            case 3:
                textColor = Color.DKGRAY;
                fillColor = Color.rgb(0, 200, 0);
                break;
            case 4:
                textColor = Color.BLACK;
                fillColor = Color.rgb(200, 200, 0);
                break;
            case 5:
                textColor = Color.DKGRAY;
                fillColor = Color.LTGRAY;
                break;
            case 6:
                textColor = Color.BLACK;
                fillColor = Color.LTGRAY;
                break;
            default:
                fillColor = Color.BLACK;
                textColor = Color.rgb(150,150,0);
                break;
        }

        final Game game = Game.getInstance();
        final Player player = action.getPlayer();

        // Mark colour is looked up by player id, so rows of the same player share a colour.
        markColor = game.getColor(player.getId());
        title = player.getName();

        // SKIP and OVER return before a builder is taken from the pool, so nothing needs releasing
        // on these paths.
        if(action.getType() == ActionType.SKIP){
            body = "SKIP";
            return;
        }

        if(action.getType() == ActionType.OVER){
            body = "OVER";
            return;
        }

        // Vote info is always shown as subject→object lines, whatever the open-info flag says. For
        // example, two queries give 'A→B' and 'C→D' on separate lines, and an empty entry list
        // yields an empty body.
        if(action.getType() == ActionType.VOTEINFO){            // 投票情報


            final List<Query> entries = action.getEntries();
            final StringBuilder s = StringBuilderPool.getInstance().acquire();
            for(int i=0; i < entries.size(); ++i) {
                if(i > 0){
                    s.append("\n");
                }
                final Query query = entries.get(i);
                s.append(query.getSubject());
                s.append("→");
                s.append(query.getObject());
            }

            // toString copies the text into an immutable String before the builder goes back to
            // the pool, so the stored body does not depend on later reuse of the builder.
            body = s.toString();
            StringBuilderPool.getInstance().release(s);
            return;
        }


        // With open info, each query renders itself for the acting player through ask. Otherwise
        // the raw subject, verb and object are joined with spaces, one query per line.
        final boolean open = game.isOpenInfo();

        final List<Query> entries = action.getEntries();
        final StringBuilder s = StringBuilderPool.getInstance().acquire();

        if(open){
            for (int i = 0; i < entries.size(); ++i) {
                if(i > 0){
                    s.append("\n");
                }
                s.append(entries.get(i).ask(action.getPlayer()));
            }
        }else{
            for (int i = 0; i < entries.size(); ++i) {
                if(i > 0){
                    s.append("\n");
                }
                final Query query = entries.get(i);
                s.append(query.getSubject());     // talker
                s.append(" ");
                s.append(query.getVerb());
                s.append(" ");
                s.append(query.getObject());     // target
            }
        }

        body = s.toString();
        StringBuilderPool.getInstance().release(s);
    }

    // RoleType
    public LogEntry(final RoleType type, final GameAction action){
        final Player player = action.getPlayer();
        day = action.getDay();
        // Default title; most cases below overwrite it.
        title = player.getName();

        // Text colour is the same light grey for every report type.
        textColor = Color.LTGRAY;

        final Game game = Game.getInstance();
        final StringBuilder s = StringBuilderPool.getInstance().acquire();
        final List entries = action.getEntries();

        final boolean open = game.isOpenInfo();

        // Every case must assign markColor, symbol and fillColor, because these final fields are
        // read nowhere else before body.
        switch(type){
            // Cast listing: one 'subject:object' line per entry. When open info is on and the
            // subject is Labeled, its label replaces its toString.
            case CAST:
                markColor = Color.BLACK;
                symbol = "";
                fillColor = Color.BLACK;
                title = open ? "配役" : "CAST";

                for(int i=0; i < entries.size() ; ++i){
                    if(i > 0){
                        s.append("\n");
                    }
                    final Query query = (Query)entries.get(i);

                    final Object subject = query.getSubject();
                    if(open && subject instanceof Labeled) {
                        s.append(((Labeled) subject).getLabel());
                    }else{
                        s.append(subject);
                    }
                    s.append(":");
                    s.append(query.getObject());
                }
                break;

            // Player counts: one 'group:number' line per entry, always shown raw.
            case NUMBER:
                markColor = Color.BLACK;
                symbol = "";
                fillColor = Color.BLACK;
                title = open ? "人数" : "PLAYER_NUM";

                for(int i=0; i < entries.size() ; ++i) {
                    if (i > 0) {
                        s.append("\n");
                    }
                    final Query query = (Query)entries.get(i);
                    s.append(query.getSubject());     // group type
                    s.append(":");
                    s.append(query.getObject());     // number
                }
                break;

            // Only the first entry is read. Its verb, cast to TalkAction, gives the title, and its
            // object is a list whose items are joined with arrows.
            case ATTACK:
                fillColor = Color.DKGRAY;
                title = open ? ((TalkAction)((Query)entries.get(0)).getVerb()).getLabel() : ((TalkAction)((Query)entries.get(0)).getVerb()).toString();
                symbol = "";
                markColor = Color.DKGRAY;

                for(int i=0; i < ((List)((Query)entries.get(0)).getObject()).size() ; ++i) {
                    if (i > 0) {
                        s.append("→");
                    }
                    s.append(((List)((Query)entries.get(0)).getObject()).get(i));
                }

                break;

            // The first entry's object is a list whose element 0 is skipped. Each later element is
            // a player list, printed comma-separated or as '×' when empty, and groups are joined
            // with arrows. For example [x, [a,b], []] gives 'a,b→×'.
            case GMINFO:
                fillColor = Color.rgb(180,50,50);
                title = open ? ((Query)entries.get(0)).getVerb().getLabel() : ((Query)entries.get(0)).getVerb().toString();
                symbol = "";
                markColor = fillColor;

                final List list = (List)(((Query)entries.get(0)).getObject());

                for(int i=1; i < list.size() ; ++i) {
                    if (i > 1) {
                        s.append("→");
                    }

                    final List players = (List)list.get(i);
                    if(players.size() == 0){
                        s.append("×");
                    }else {
                        int j = 0;
                        for(Object member : players){
                            if(j > 0){
                                s.append(",");
                            }
                            s.append(member);
                            ++j;
                        }
                    }
                }

                break;

            case GUARD:
            {
                // The title comes from the first entry's subject rather than the player's name,
                // and that entry's object list of targets is joined with arrows.
                markColor = game.getColor(player.getId());
                symbol = "護";
                fillColor = Color.DKGRAY;

                final Query query = (Query)entries.get(0);
                title = query.getSubject().toString();

                final List targets = (List)query.getObject();
                for(int i=0; i < targets.size(); ++i){
                    if(i > 0){
                        s.append("→");
                    }
                    s.append(targets.get(i));
                }
            }
                break;

            case QUESTIONINFO:
                // The body is the first entry alone. It is rendered by ask for the acting player
                // when open info is on, and by toString otherwise.
                markColor = game.getColor(player.getId());
                symbol = "Q";
                fillColor = Color.BLACK;

                s.append(game.isOpenInfo() ? ((Query)entries.get(0)).ask(action.getPlayer()) : ((Query)entries.get(0)).toString());
                break;

            case TALKINFO:
                markColor = game.getColor(player.getId());
                symbol = Integer.toString(player.getId());
                fillColor = Color.BLACK;

                // Element 0 of the first entry's object list is skipped. Each later item is an int
                // code printed after an arrow: -1, -2 and -3 become crossed-out labels (localized
                // when open), and other values print as numbers.
                final List lst = (List)((Query)action.getEntries().get(0)).getObject();
                int num = 0;
                for(int i=1; i < lst.size();++i){
                    s.append("→");
                    num = (int) lst.get(i);
                    switch(num) {
                        case -3:
                            s.append(open ? "×(後追い)" : "×(CHASE)");
                            break;
                        case -1:
                            s.append(open ? "×(襲撃)" : "×(ELIMINATE)");
                            break;
                        case -2:
                            s.append(open ? "×(処刑)" : "×(EXECUTE)");
                            break;
                        default:
                            s.append(num);
                            break;
                    }
                }
                // num holds the last code printed, or 0 if there was none, so padding happens
                // unless the last item is a negative code. Math.max keeps the start at 1 for an
                // empty list. Example: a list of size 3 with day count 4 appends '→0' for i = 3
                // and 4.
                if(num >= 0) {
                    // pad the remaining days up to the current day
                    for (int i = Math.max(lst.size(), 1); i <= Game.getInstance().getDayCount(); ++i) {
                        s.append("→0");
                    }
                }
                break;

            case HUNTERGUARD:
                markColor = game.getColor(player.getId());
                symbol = "狩";
                fillColor = Color.rgb(200,140,80);
                // Entry 0 is skipped, and the objects of the remaining entries are joined with
                // arrows; three entries give 'o1→o2'.
                for(int i=1; i < entries.size();++i) {
                    if(i > 1) {
                        s.append("→");
                    }
                    s.append(((Query)entries.get(i)).getObject());
                }
                break;

            case SEERDIVINE:
                markColor = game.getColor(player.getId());
                symbol = "占";
                fillColor = Color.rgb(120, 160, 200);
                // Only even indices from 2 on are read, so with five entries, indices 2 and 4 are
                // shown. An object of WHITE prints '○', and any other colour prints '●', after the
                // subject and a space.
                for(int i=2; i < entries.size() ; i+=2) {
                    if(i > 2){
                        s.append("→");
                    }
                    final Query query = (Query)entries.get(i);
                    final String color = (Colour)query.getObject() == Colour.WHITE ? "○" : "●";
                    s.append(query.getSubject());
                    s.append(" ");
                    s.append(color);
                }
                break;

            case MEDIUMSENSE:
                markColor = game.getColor(player.getId());
                symbol = "霊";
                fillColor = Color.rgb(120,120,200);
                // Same stepping as the seer case, but the subject and its mark are printed with no
                // space between them.
                for(int i=2; i < entries.size() ; i+=2) {
                    if(i > 2){
                        s.append("→");
                    }
                    final Query query = (Query)entries.get(i);
                    final String color = (Colour)query.getObject() == Colour.WHITE ? "○" : "●";
                    s.append(query.getSubject());
                    s.append(color);
                }
                break;

            case COCAT:
                // The title is blanked, and the subjects of all entries are comma-joined.
                symbol = "猫";
                fillColor = Color.rgb(160,120,200);
                title = "";
                markColor = fillColor;

                for(int i=0; i < entries.size() ; ++i) {
                    if(i > 0) {
                        s.append(",");
                    }
                    s.append(((Query)entries.get(i)).getSubject());
                }
                break;

            // Unlike the cat case, entry 0 is skipped before the subjects are comma-joined.
            case COFREEMASON:
                symbol = "共";
                fillColor = Color.rgb(120,200,120);
                title = "";
                markColor = fillColor;

                for(int i=1; i < entries.size() ; ++i) {
                    if(i > 1){
                        s.append(",");
                    }
                    s.append(((Query)entries.get(i)).getSubject());
                }
                break;

            case ANALYZE_ALIVE:
            case ANALYZE_DEAD:
                {
                    // Alive and dead share one layout. Only the blue component of the colour (80
                    // or 20), the symbol and the title differ.
                    final boolean alive = type == RoleType.ANALYZE_ALIVE;
                    markColor = fillColor = Color.rgb(20, 110, alive ? 80 : 20);
                    symbol = (alive ? "A" : "D");
                    title = open ? (alive ? "信頼度(ALIVE)\n周りの評価（自分の評価）" : "信頼度(DEAD)\n周りの評価（自分の評価）")
                     : type.toString();

                    // Each line reads 'subject:others(own)' with scores at three decimals; 0.5 and
                    // 0.25 give 'x:0.500(0.250)'. String.format uses the default locale, so the
                    // decimal separator can vary.
                    for(int i=0; i < entries.size() ; ++i) {
                        if (i > 0) {
                            s.append("\n");
                        }
                        final Query q = (Query)entries.get(i);
                        final ScoredPlayer p = (ScoredPlayer)q.getObject();
                        s.append(q.getSubject());
                        s.append(":");
                        s.append(String.format("%1.3f", p.getOthersScore()));
                        s.append("(");
                        s.append(String.format("%1.3f", p.getOwnScore()));
                        s.append(")");
                    }
                }
                break;

            case ADVICE_DIVINE:
            case ADVICE_VOTE:
            case ADVICE_ATTACK:
            case ADVICE_GUARD:
            {
                // Each advice type gets its own colour, letter and localized title; when open info
                // is off, the raw type name becomes the title.
                if(type == RoleType.ADVICE_ATTACK) {
                    markColor = fillColor = Color.rgb(140,20,20);
                    symbol = "A";
                    title = open ? "襲撃先候補" : type.toString();
                }
                else if(type == RoleType.ADVICE_VOTE){
                    markColor = fillColor = Color.rgb(40,0,140);
                    symbol = "V";
                    title = open ? "投票先候補" : type.toString();
                }
                else if(type == RoleType.ADVICE_DIVINE){
                    markColor = fillColor = Color.rgb(0,40,140);
                    symbol = "D";
                    title = open ? "占い先候補" : type.toString();
                }
                else if(type == RoleType.ADVICE_GUARD){
                    markColor = fillColor = Color.rgb(140,40,0);
                    symbol = "G";
                    title = open ? "護衛先候補" : type.toString();
                }
                else{
                    markColor = fillColor = Color.rgb(0,0,0);
                    symbol = "E";
                    title = "ERROR";
                }

                // Each entry's object must be a boxed Double for the cast to succeed. Lines read
                // 'subject:0.123', one per entry.
                for(int i=0; i < entries.size() ; ++i) {
                    if (i > 0) {
                        s.append("\n");
                    }
                    final Query q = (Query)entries.get(i);
                    final double p = (double)q.getObject();
                    s.append(q.getSubject());
                    s.append(":");
                    s.append(String.format("%1.3f", p));
                }
            }
                break;

            case GRAY_SCALE:
                markColor = game.getColor(player.getId());
                fillColor = Color.BLACK;
                title = action.getPlayer().toString();
                symbol = "S";

                // The first entry's object is a ListMap whose keys are joined with '<' in index
                // order; its values are not shown.
                final ListMap lm = (ListMap)((Query)entries.get(0)).getObject();
                for(int i=0; i < lm.size(); ++i){
                    if(i > 0){
                        s.append("<");
                    }
                    s.append(lm.keyAt(i));
                }
                break;

            default:{
                // Fallback for any other type: the player's colour, an empty symbol, and each
                // entry on its own line, rendered with ask when open info is on.
                markColor = game.getColor(player.getId());
                symbol = "";
                fillColor = Color.BLACK;

                for (int i = 0; i < entries.size(); ++i) {
                    if (i > 0) {
                        s.append("\n");
                    }
                    final Query query = (Query) entries.get(i);
                    s.append(open ? query.ask(action.getPlayer()) : query.toString());
                }
            }
            break;
        }

        // Each case breaks to this point, so the borrowed builder is copied and then returned to
        // the pool once per construction.
        body = s.toString();
        StringBuilderPool.getInstance().release(s);

    }
}
