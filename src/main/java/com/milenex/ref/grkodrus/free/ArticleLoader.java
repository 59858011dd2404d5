/*
 * Loads one dictionary entry from the app database and, for articles, turns its stored text into a
 * complete themed HTML page. The constructor picks the source by load type. Structure items fill
 * only the names and parent id, while articles also decode their text blob and then build the page
 * from text, caseWord and parentId. A missing row is signalled by resetting wordId to 0.
 */
package com.milenex.ref.grkodrus.free;

import android.database.Cursor;
import android.os.Build;

public class ArticleLoader{

    MainActivity activity;
    MyApplication app;
    Integer parentId = -1;
    Integer wordId = -1;
    Integer loadType = -1;

    String text = "";
    String html = "";
    String word = "";
    String caseWord = "";

    public ArticleLoader(Integer wordId, Integer loadType, MyApplication app, MainActivity activity){
        this.activity = activity;
        this.app = app;
        this.loadType = loadType;
        this.wordId = wordId;
        // Only load type 0 with an id above 100000000 reads a structure item, and only type 3
        // reads an article; any other combination, such as type 0 with id 5, queries nothing and
        // leaves every field at its default.
        if (loadType.equals(0) && wordId > 100000000){
            loadCase();
        }
        if (loadType.equals(3)){
            loadWord();
        }
    }

    /**
     * Reads the article row for wordId, then sets text, word, caseWord and parentId before calling
     * buildHtml, which reads those fields; with no row it only sets wordId to 0. The cursor is
     * closed on both paths.
     */
    public void loadWord(){
        Cursor article = app.database.getArticle(wordId, app);

        if (article.moveToFirst()) {
            Integer columnIndexGetArticleWord = article.getColumnIndex("word");
            Integer columnIndexGetArticlecaseWord = article.getColumnIndex("caseword");
            Integer columnIndexGetArticleparentId = article.getColumnIndex("parentid");
            Integer columnIndexGetArticledirection = article.getColumnIndex("direction");
            Integer columnIndexGetArticledescrblob = article.getColumnIndex("descrblob");

            byte[] blob = article.getBlob(columnIndexGetArticledescrblob);
            StringDecoder decoder = new StringDecoder();
            this.text = decoder.decode(blob);

            this.word = article.getString(columnIndexGetArticleWord);
            this.caseWord = article.getString(columnIndexGetArticlecaseWord);
            // getColumnIndex returns -1 for a column the query lacks, so without a parentid column
            // the direction column supplies the value buildHtml compares with 1.
            if (columnIndexGetArticleparentId > -1){
                this.parentId = article.getInt(columnIndexGetArticleparentId);
            } else {
                this.parentId = article.getInt(columnIndexGetArticledirection);
            }

            this.buildHtml();

        } else {
            wordId = 0;
        }
        article.close();
    }

    /**
     * Shortens any 9-character value by dropping the two characters after its first, so
     * "#FF112233" becomes "#112233", a six-digit color the CSS accepts.
     */
    public String getStringResource(int id){
        String ret = activity.getResources().getString(id);
        if (ret.length() == 9){
            return "#"+ret.substring(3,ret.length());
        }
        return ret;
    }

    /**
     * Fills word, caseWord and parentId but never text or html, so html stays empty for this load
     * type; with no row wordId becomes 0.
     */
    public void loadCase(){
        Cursor item = app.database.getStructureItem(wordId);

        if (item.moveToFirst()) {
            int columnIndexGetArticleWord = item.getColumnIndex("name");
            int columnIndexGetArticlecaseWord = item.getColumnIndex("casename");
            int columnIndexGetArticleparentId = item.getColumnIndex("parentid");

            this.word = item.getString(columnIndexGetArticleWord);
            this.caseWord = item.getString(columnIndexGetArticlecaseWord);
            this.parentId = item.getInt(columnIndexGetArticleparentId);

        } else {
            wordId = 0;
        }
        item.close();
    }

    public void buildHtml(){
        html = text;

        //auxillary variables
        String articleColor = getStringResource(activity.theme.primaryColor);
        // Sizes are the setting minus 6, rounded, and 4 less for the direction label; a text size
        // of 18 gives 12pt and 8pt.
        String articleFontSize = Math.round(activity.settings.textSize-6) + "";
        String articleFontSizeSmall = (Math.round(activity.settings.textSize-6)-4) + "";
        String articleTextColor = getStringResource(activity.theme.primaryTextColor);

        //Article styles
        String stylesCss;

        //adding Code2000 font if needed
        if (activity.settings.customFont){
            // With the custom font on, the body also loads a font file from the app assets;
            // otherwise both sheets are alike, with b1 and b3 in the first accent color and b2 and
            // b4 in the second.
            stylesCss = "<head><style>"+
                    " @font-face { font-family: 'Code2000';  src: url('file:///android_asset/fonts/code2000.ttf');} "+
                    "body { margin: 10px; font-family: 'Code2000'; color:" + articleTextColor + "; font-size: "+articleFontSize+"pt; }"+
                    "t { color: "+ getStringResource(activity.theme.accentColor) +" }" +
                    "tr { color: "+ getStringResource(activity.theme.accentColor) +" }"+
                    "trn { color: "+ getStringResource(activity.theme.accentColor) +" }"+
                    "synonims { color: "+ getStringResource(activity.theme.accentColor2) +" }"+
                    "num { color: "+ getStringResource(activity.theme.accentColor) +" }"+
                    "descr { color: "+ getStringResource(activity.theme.primaryTextColor) +" }"+
                    "sppart { color: "+ getStringResource(activity.theme.accentColor) +" }"+
                    "b1 { color: "+ getStringResource(activity.theme.accentColor) +" }"+
                    "b2 { color: "+ getStringResource(activity.theme.accentColor2) +" }"+
                    "b3 { color: "+ getStringResource(activity.theme.accentColor) +" }"+
                    "b4 { color: "+ getStringResource(activity.theme.accentColor2) +" }"+
                    "</style></head>";
        }else{
            stylesCss = "<head><style>"+
                    "body { margin: 10px; color:" + getStringResource(activity.theme.primaryTextColor) +"; font-size: "+articleFontSize+"pt; }"+
                    "t { color: "+ getStringResource(activity.theme.accentColor) +" }" +
                    "tr { color: "+ getStringResource(activity.theme.accentColor) +" }"+
                    "trn { color: "+ getStringResource(activity.theme.accentColor) +" }"+
                    "synonims { color: "+ getStringResource(activity.theme.accentColor2) +" }"+
                    "num { color: "+ getStringResource(activity.theme.accentColor) +" }"+
                    "descr { color: "+ getStringResource(activity.theme.primaryTextColor) +" }"+
                    "sppart { color: "+ getStringResource(activity.theme.accentColor) +" }"+
                    "b1 { color: "+ getStringResource(activity.theme.accentColor) +" }"+
                    "b2 { color: "+ getStringResource(activity.theme.accentColor2) +" }"+
                    "b3 { color: "+ getStringResource(activity.theme.accentColor) +" }"+
                    "b4 { color: "+ getStringResource(activity.theme.accentColor2) +" }"+
                    "</style></head>";
        }

        //adding copyright text
        if (activity.getString(R.string.linktofull).contains("caloriesrus") || activity.getString(R.string.linktofull).contains("dobavkirus")){
            html = html.concat("<p>Информация предоставлена сайтом <a href=\"http://www.calorizator.ru\">Calorizator.ru</a></p><br>");
        }
        if (activity.getString(R.string.linktofull).contains("wikivoyage")){
            html = html.concat("<p>Source: <a href=\"http://www.wikivoyage.org\">www.wikivoyage.org</a></p><br>");
        }

        //replacing styles anchors
        html = html.replaceAll("#tavtrn", getStringResource(activity.theme.accentColor));
        html = html.replaceAll("#tavsp",getStringResource(activity.theme.accentColor2));

        //adding images path
        html = html.replaceAll("(\\%\\%IMAGESFOLDER\\%\\%\\\\)","file://"+ activity.app.dbPath + "/images/");

        //if article does not contains header we want to append it (but not if it has it)
        Boolean needsHeader = true;
        String headerContent = "";
        String check;
        // Each pattern strips a heading only at the very start of the page and only if it holds no
        // '>', so a page opening with "<h2>Word</h2>" changes and gets no extra header. This runs
        // before list styling, which could put b1 tags inside such a heading and stop it matching.
        check = html.replaceAll("^<h1>([^>]*?)</h1>","")
                .replaceAll("^<h2>([^>]*?)</h2>","")
                .replaceAll("^<h3>([^>]*?)</h3>","")
                .replaceAll("^<h4>([^>]*?)</h4>","")
                .replaceAll("^<H1>([^>]*?)</H1>","")
                .replaceAll("^<H2>([^>]*?)</H2>","")
                .replaceAll("^<H3>([^>]*?)</H3>","")
                .replaceAll("^<H4>([^>]*?)</H4>","");

        if (check.equals(html)){
            needsHeader = true;
        } else {
            needsHeader = false;
        }

        //styling {tags} and list markers
        html = html.replaceAll("(\\{[a-z]+\\})","<b1>$1</b1>");
        // Before this, {tags} such as {m} were wrapped in b1. Here ">2. word" becomes "><b1>2.
        // </b1>word"; "1.1. " fails because its first dot is followed by a digit, so the next line
        // styles it.
        html = html.replaceAll("([>]|^)([\\s]*)([0-9]+[\\.][\\s])","$1$2<b1>$3</b1>"); //styling "1." lists
        html = html.replaceAll("([>]|^)([\\s]*)([0-9]+[\\.][0-9]+[\\.][\\s])","$1$2<b1>$3</b1>"); //styling "1.1." lists
        // Without a multiline flag, ^ matches only the start of the whole page, not each line.
        html = html.replaceAll("([>]|^)([\\s]*)([0-9]+[\\)][\\s])","$1$2<b2>$3</b2>"); //styling "1)" lists
        // " a) x" becomes " <b3>a)</b3> x"; the preceding space or tag is kept through $1.
        html = html.replaceAll("([\\s]|[>]|^)([a-z])[\\)] ","$1<b3>$2)</b3> ");//styling "a)" lists

        //fixes wrong html
        html = html.replaceAll("<b1>([^\\<\\>]*)</font>","<b1>$1</b1>");
        // A marker wrongly closed by </font> with no tag in between gets its own closing tag, e.g.
        // "<b1>note</font>" becomes "<b1>note</b1>".
        html = html.replaceAll("<b2>([^\\<\\>]*)</font>","<b2>$1</b2>");
        html = html.replaceAll("<b3>([^\\<\\>]*)</font>","<b3>$1</b3>");
        html = html.replaceAll("<b4>([^\\<\\>]*)</font>","<b4>$1</b4>");

        //Creating levels string if needed
        String levelsRep = "";
        // The label shows only when app.isReference is false: parentId 1 shows direction1locale,
        // and any other value, including the default -1, shows direction2locale.
        if (!app.isReference){
            String directionlocale = "";
            if (parentId.equals(1)){
                directionlocale = activity.getString(R.string.direction1locale);
            } else {
                directionlocale = activity.getString(R.string.direction2locale);
            }
            levelsRep = "&nbsp;<span style=\"color:" + getStringResource(activity.theme.secondaryTextColor) + "; font-size: "+articleFontSizeSmall+"pt;\">("+directionlocale+")</span>";
        }

        //creating header
        if (needsHeader){
            // The header shows caseWord followed by the label; a page that already opens with a
            // heading gets neither.
            headerContent = "<h3>".concat(caseWord).concat(levelsRep).concat("</h3>");
        }

        //our final articles text with html rules
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
            // From API 15 the body takes the theme's primary color as background; older versions
            // get a transparent body.
            html = "<html>"+
                    stylesCss+
                    "<body bgcolor=\"" + articleColor + "\">"+
                    headerContent +
                    html +
                    "</body></html>";
        } else {
            html = "<html>"+
                    stylesCss+
                    "<body bgcolor=\"transparent\" style=\"background-color:transparent;\">"+
                    headerContent +
                    html +
                    "</body></html>";
        }

    }
}
