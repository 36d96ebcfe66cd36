/*
 * Holds one shelf entry; Gson writes and reads both private fields directly when JokeShelfManager
 * saves and loads the shelf.
 */
package com.zh.joke.module;

/**
 * A story on the joke shelf: the stories the user has read, kept by JokeShelfManager.
 */
public class JokeShelfItem {
    private String jokeId;
    private boolean shortBook;

    public String getJokeId() {
        return jokeId;
    }

    public void setJokeId(String jokeId) {
        this.jokeId = jokeId;
    }

    public void setShortBook(boolean shortBook) {
        this.shortBook = shortBook;
    }
}
