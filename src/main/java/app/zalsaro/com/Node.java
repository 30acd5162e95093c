/*
 * A plain data holder with public mutable fields; the constructor stores the given list itself, so
 * later changes to that list show through imgList.
 */
package app.zalsaro.com;

import java.util.List;

/** One analysis row of an account: its position on the server, title, five photos, count and list url. */
public class Node {
    public int index;
    public String title;
    public List<String> imgList;
    public String count;
    public String nextUrl;

    public Node(int index, String title, List<String> imgList, String count, String nextUrl) {
        this.index = index;
        this.title = title;
        this.imgList = imgList;
        this.count = count;
        this.nextUrl = nextUrl;
    }
}
