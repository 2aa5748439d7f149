/*
 * Serializable message with an int id and string title, type, image URL, content, author, link and
 * add time, all null until set.
 */
package com.belredor.deliverydriver.data;

import java.io.Serializable;

public class Msg implements Serializable {
    private static final long serialVersionUID = 3228921376342545879L;
    public int id;
    public String title;
    public String type;
    public String imgUrl;
    public String content;
    public String author;
    public String url;
    public String addtime;
}
