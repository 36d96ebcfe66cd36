package com.zh.base.module;

import com.free.hot.novel.newversion.ui.bookcity.to.BookCityBaseTO;

/**
 * The data of one book-city module (banner, notice, operation grid); each kind builds its own
 * module view in generateModule.
 */
public class ModuleTO extends BookCityBaseTO {
}
