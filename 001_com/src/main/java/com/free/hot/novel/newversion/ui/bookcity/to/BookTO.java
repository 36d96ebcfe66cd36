/*
 * Holds one book entry's data for book-city lists: ids, display text, chapter position, tag
 * colour, click target and an optional native ad. Unlike its base, returnClickType reports the
 * clickType field, while generateModule throws, so this type serves as a data row rather than a
 * module builder. Most fields are public and also have plain getters and setters, and the setters
 * store values without checks.
 */
package com.free.hot.novel.newversion.ui.bookcity.to;

import android.app.Activity;
import android.view.View;

import com.adsdk.ads.NativeAd;
import com.free.hot.novel.newversion.ui.bookcity.ModuleConstant;

import java.util.ArrayList;

public class BookTO extends BookCityBaseTO {
	public int iconRes;
	public long bookId;
	public String bookListTitleName;
	public int bookType;
	public String name;
	public String summary;
	public String author;
	public String tag;
	public String category;
	public int bookTypeId;
	public String chapterSum;
	public String chapterName;
	public int chapterIndex;
	public String bookTag;
	/**
	 * Starts as an empty list rather than null.
	 */
	public ArrayList<String> bookTypeList = new ArrayList<>();
	public long begin;
	/**
	 * isFooter and isHeader mark placeholder rows instead of real books, and both default to
	 * false.
	 */
	public boolean isFooter = false;
	public boolean isHeader = false;
	public String chapterEndingName;
	public boolean isCheck;

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public long getBegin() {
		return begin;
	}

	public void setBegin(long begin) {
		this.begin = begin;
	}

	public boolean isUpdate;

	public String returnMessage;
	public int progress = -1;


	/**
	 * Kept apart from returnModuleType, which this class does not override and so still returns
	 * TYPE.NONE whatever this field holds.
	 */
	public int moduleType = ModuleConstant.TYPE.NONE;

	public String getChapterSum() {
		return chapterSum;
	}

	public void setChapterSum(String chapterSum) {
		this.chapterSum = chapterSum;
	}

	public int getModuleType() {
		return moduleType;
	}

	public void setModuleType(int moduleType) {
		this.moduleType = moduleType;
	}

	public long getBookId() {
		return bookId;
	}

	public void setBookId(long bookId){
		this.bookId = bookId;
	}
    
	public String iconUrl;

	public String getIconUrl(){
		return iconUrl;
	}

	public void setIconUrl(String iconUrl){
		this.iconUrl = iconUrl;
	}

	public int getIconRes(){
		return iconRes;
	}

	public void setIconRes(int iconRes){
		this.iconRes = iconRes;
	}

	public int getBookType() {
		return bookType;
	}

	public void setBookType(int bookType){
		this.bookType = bookType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name){
		this.name = name;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary){
		this.summary = summary;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author){
		this.author = author;
	}

	public String getReturnMessage() {
		return returnMessage;
	}

	public void setReturnMessage(String returnMessage){
		this.returnMessage = returnMessage;
	}

	public int tagBgColor;

	public int getTagBgColor() {
		return tagBgColor;
	}

	public void setTagBgColor(int tagBgColor){
		this.tagBgColor = tagBgColor;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category){
		this.category = category;
	}

	/**
	 * Defaults to 0, which matches none of the ModuleConstant.CLICK codes until it is set.
	 */
	public int clickType;

	public int getClickType() {
		return clickType;
	}

	public void setClickType(int clickType){
		this.clickType = clickType;
	}

	public int operationId;

	public int getOperationId() {
		return operationId;
	}

	public void setOperationId(int operationId){
		this.operationId = operationId;
	}

	public String clickWebViewUrl;
	public String jokeId;

	public String getClickWebViewUrl() {
		return clickWebViewUrl;
	}

	public void setClickWebViewUrl(String clickWebViewUrl){
		this.clickWebViewUrl = clickWebViewUrl;
	}
	/**
	 * Starts empty. setDesList replaces the reference, so the list passed in is shared, and null
	 * is accepted.
	 */
	public ArrayList<String> desList = new ArrayList<>();

	public ArrayList<String> getDesList() {
		return desList;
	}

	public void setDesList(ArrayList<String> desList){
		this.desList = desList;
	}

	/**
	 * Every call throws a NullPointerException, so this must not be used where modules are
	 * generated.
	 */
	@Override
	public View generateModule(Activity activity) {
		throw new NullPointerException("Method cannot be called");
	}

	/**
	 * Reports the stored clickType instead of the base class's CLICK.NONE.
	 */
	@Override
	public int returnClickType() {
		return clickType;
	}

	public boolean isFooter() {
		return isFooter;
	}

	public void setFooter(boolean isFooter) {
		this.isFooter = isFooter;
	}

	public int getBookTypeId() {
		return bookTypeId;
	}

	public void setBookTypeId(int bookTypeId) {
		this.bookTypeId = bookTypeId;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	/**
	 * isAd and nativeAd are set separately, and nothing here keeps them consistent with each
	 * other.
	 */
	public boolean isAd;
	public NativeAd nativeAd;

	public boolean isAd() {
		return isAd;
	}

	public void setAd(boolean isAd) {
		this.isAd = isAd;
	}

	public NativeAd getNativeAd() {
		return nativeAd;
	}

	public void setNativeAd(NativeAd nativeAd) {
		this.nativeAd = nativeAd;
	}

	/**
	 * Delegates to BaseTO's equals, and hashCode is not overridden here.
	 */
	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}

	public boolean isUpdate() {
		return isUpdate;
	}

	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getChapterEndingName() {
		return chapterEndingName;
	}

	public void setChapterEndingName(String chapterEndingName) {
		this.chapterEndingName = chapterEndingName;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getBookTag() {
		return bookTag;
	}

	public void setBookTag(String bookTag) {
		this.bookTag = bookTag;
	}

	public String getBookListTitleName() {
		return bookListTitleName;
	}

	public void setBookListTitleName(String bookListTitleName) {
		this.bookListTitleName = bookListTitleName;
	}

	public String getJokeId() {
		return jokeId;
	}

	public void setJokeId(String jokeId) {
		this.jokeId = jokeId;
	}
}
