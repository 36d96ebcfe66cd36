package com.base;

import com.free.hot.accountsystem.session.UserSession;

/**
 * The logged-in user under its short name; everything comes from UserSession.
 */
public class Session extends UserSession {
}
