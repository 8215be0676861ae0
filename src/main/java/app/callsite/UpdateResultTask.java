/*
 * Handles one reply from an update check on the launcher's behalf. run() first tests the owning
 * thread's cancel flag, splits the reply into two parts and records a setting; a reply with any
 * other part count is printed and reported as failed. Two checks on the first part can end the run
 * early; otherwise it yields a download URL, and the second part sets launcher flags through a
 * carriage-return count and two text tests. An encoded time is stored and the outcome is chosen
 * from the local-copy mode, the remaining text and whether the launcher can start with the new
 * URL. Every helper call goes through a call site linked on first use, with its outcome cached in
 * a LinkageCell slot; the Reflection class offers a parallel path that caches declared methods.
 */
package app.callsite;

import com.esotericsoftware.spine.editor.launcher.Launcher;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReferenceArray;

final class UpdateResultTask implements Runnable {
	/**
	 * Raw reply text; run() splits it, and prints all of it when the split does not give exactly
	 * two parts.
	 */
	private String resultReport;
	/**
	 * The thread that created this task; run() reaches the launcher through owner.owner.launcher
	 * and the cancel flag through owner.cancelFlag.
	 */
	private UpdateCheckThread owner;

	UpdateResultTask (UpdateCheckThread owner, String resultReport) {
		this.owner = owner;
		this.resultReport = resultReport;
	}

	@Override
	public final void run () {
		// Checked before anything else, so a cancelled check changes no launcher state, not even
		// the setting stored below.
		if (isCancelled(owner.cancelFlag)) return;

		// The linked target's Object result is cast to String[]; the branch below requires exactly
		// two parts.
		String [] split = (String []) splitPayload(resultReport, StringDecoder.decode(""));

		// Stored before any branching, so it is written for every reply that was not cancelled,
		// malformed ones included; the arguments match storeSettingType's (Object, Object, Object,
		// Object, boolean).
		storeSetting(owner.owner.launcher, Launcher.class, StringDecoder.decode(""), StringDecoder.decode(""), true);

		// Any part count other than two counts as a failed check: the raw reply is printed, the
		// launcher is either cleared or given a status, and run() returns.
		if (split.length != 2) {

			printLine(System.out, toText(appendTo(new StringBuilder(StringDecoder.decode("")), resultReport)));

			// The message path needs a known downloadUrl with fastMode off; message is set only
			// when useLocalCopy is off, while clearMessage runs in both cases.
			if ((owner.owner.launcher.downloadUrl != null) && (!Launcher.fastMode)) {
				if (!owner.owner.launcher.useLocalCopy) owner.owner.launcher.message = StringDecoder.decode("");

				clearMessage(owner.owner.launcher, null);
			}

			else {
				// Otherwise a status is reported with code 0, then setFlags is called with false
				// and true.
				reportState(owner.owner.launcher, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), 0);
				setFlags(owner.owner.launcher, false, true);
			}

			return;
		}

		// The first part is tested twice, trimmed against a prefix and lowercased against a text;
		// either match ends the run after a status call with code 0.
		if (startsWithText(trimText(split[0]), StringDecoder.decode(""))) {
			showStatusAt(owner.owner.launcher, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), 0);
			setRefreshFlags(owner.owner.launcher, false, true);
			return;
		}

		if (matchesText(lowerText(split[0]), StringDecoder.decode(""))) {
			showStatusCode(owner.owner.launcher, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), 0);
			// The second case clears hasPending and busy directly rather than going through a
			// linked flag setter.
			owner.owner.launcher.hasPending = false;
			owner.owner.launcher.busy = false;
			return;
		}

		// tempUrl is the first part after normalizeText; forceUpdate starts from the launcher's
		// own setting and can only be raised here, never lowered.
		String tempUrl = normalizeText(split[0]);
		boolean forceUpdate = owner.owner.launcher.forceUpdate;

		// A match forces the update and removes exactly one leading character, whatever length the
		// tested prefix has.
		if (hasPrefix(tempUrl, StringDecoder.decode(""))) {
			forceUpdate = true;
			tempUrl = substringFrom(tempUrl, 1);
		}

		// The two constants subtract 1023481 in total; the result feeds only timeText below.
		long checkLauncherTime = currentTime() - 1023400L - 81L;

		String secondLine = split[1];
		// Decided on the second part before it is rewritten by remainingText; it steers both the
		// URL choice and the final branch.
		boolean noNewerUpdates = isEmptyText(secondLine, StringDecoder.decode(""));

		// Count the carriage returns before the first rejected character; its low bits set two launcher flags.
		int lineCount = 0;
		// Length of the second part as returned by its linked call, used as the loop bound.
		int n = textLength(secondLine);

		// Carriage returns are counted and skipped, other characters go to isLineChar, and the
		// first rejected one stops the scan; accepted characters are neither counted nor stop it.
		// For "\r\rX" with X rejected, lineCount is 2, and for "\rA\r" with A accepted it is also
		// 2.
		for (int i = 0; i < n; i++) {
			char ch = charAtIndex(secondLine, i);

			if (ch == '\r') {
				lineCount++;
				continue;
			}

			if (!isLineChar(ch)) break;
		}

		// Only bits 0 and 1 are read: lineCount 3 sets both flags, 2 sets only offline, and 4 sets
		// neither.
		Launcher.cancelled = (lineCount & 1) != 0;
		Launcher.offline = (lineCount & 2) != 0;

		// Both static flags are assigned on every reply, so a later reply can clear what an
		// earlier one set.
		Launcher.fastMode = containsText(secondLine, StringDecoder.decode(""));
		Launcher.ready = containsFlag(secondLine, StringDecoder.decode(""));

		// Rewritten after all flag checks, so the length test and refresh calls below see the new
		// text.
		secondLine = remainingText(secondLine);

		String updateUrl = null;

		// updateUrl becomes tempUrl when there are no newer updates and lastUrl differs, or when a
		// downloadUrl exists and differs from tempUrl; otherwise it stays null.
		if (noNewerUpdates && !sameUrl(owner.owner.launcher.lastUrl, tempUrl))
			updateUrl = tempUrl;

		else if ((owner.owner.launcher.downloadUrl != null) && !isSameAsDownload(owner.owner.launcher.downloadUrl, tempUrl)) updateUrl = tempUrl;

		String timeText = "";
		// Each character c of the time text becomes ((c - '0') ^ 43) - 34 + 'A'; for example '0'
		// gives 43 - 34 = 9, so 'J', '5' gives 46 - 34 = 12, so 'M', and '9' gives 34 - 34 = 0, so
		// 'A'.
		for (char ch : (char[]) toChars(timeToText(checkLauncherTime))) {
			timeText = textOf(appendChar(appendText(new StringBuilder(), timeText), (char)((ch - '0' ^ 43) - 34 + 'A')));
		}

		// The encoded time is stored through the same five-argument setting shape as the first
		// setting, with true as the last argument.
		storeSettingValue(owner.owner.launcher, Launcher.class, StringDecoder.decode(""), timeText, true);

		// In local-copy mode without a forced update, the run only prints and then passes
		// updateUrl, possibly null, to setDownloadUrl before returning.
		if (owner.owner.launcher.useLocalCopy && !forceUpdate) {
			// Printed only when there is an update URL and verbose output is off.
			if (updateUrl != null && !Launcher.options.verbose) printMessage(System.out, builderText(appendUrlText(new StringBuilder(StringDecoder.decode("")), textFor(updateUrl))));

			printDownload(System.out, toStringOf(appendNote(new StringBuilder(StringDecoder.decode("")), downloadText(owner.owner.launcher.downloadUrl))));
			setDownloadUrl(owner.owner.launcher, updateUrl);
			return;
		}

		// An empty second part leaves nothing to refresh: a notice is printed unless verbose and
		// the download URL is cleared with a null argument.
		if (lengthOf(secondLine) == 0) {
			if (!Launcher.options.verbose) printNotice(System.out, statusText(appendStatus(new StringBuilder(StringDecoder.decode("")), urlText(owner.owner.launcher.downloadUrl))));
			clearDownloadUrl(owner.owner.launcher, null);
		}

		else if (noNewerUpdates) {
			// With no newer updates, the refresh uses the launcher's lastUrl rather than tempUrl.
			refreshWith(owner.owner.launcher, owner.owner.launcher.lastUrl, secondLine);
		}

		else {
			// The old URL is kept so it can be put back; tempUrl is set first because tryStart
			// reads the launcher's current downloadUrl.
			String currentUrl = owner.owner.launcher.downloadUrl;

			owner.owner.launcher.downloadUrl = tempUrl;

			// Conditions are checked in order and tryStart runs only when the first three are
			// false; any true condition restores the old URL, saves it with false and starts
			// refreshing from tempUrl.
			if (forceUpdate || isBlank(tempUrl) || Launcher.options.override != null || !tryStart(owner.owner.launcher, false)) {
				owner.owner.launcher.downloadUrl = currentUrl;
				saveSettingCopy(owner.owner.launcher, Launcher.class, StringDecoder.decode(""), owner.owner.launcher.downloadUrl, false);
				startRefreshing(owner.owner.launcher, tempUrl, secondLine);
				return;
			}

			// Reached only when tryStart returned true: tempUrl stays as downloadUrl, is logged
			// and saved, and restoreState receives a null second argument.
			printRefresh(System.out, logText(appendLog(new StringBuilder(StringDecoder.decode("")), changeText(owner.owner.launcher.downloadUrl))));
			saveSetting(owner.owner.launcher, Launcher.class, StringDecoder.decode(""), owner.owner.launcher.downloadUrl, false);
			restoreState(owner.owner.launcher, null);
		}
	}

	// Decodes the payload with the key into an owner class, member name and descriptor, and binds a constant call site to that member.
	private static Object resolveBootstrap(Object lookup, Object key, Object type, Object payload) {
		// Decodes exactly as UpdateCheckTask's bootstrap does, with the same key pairing, 48-round
		// refresh and layout, so both classes read payloads in one format.
		char[] keyChars=null;
		int index=0,count=0,position=0,round=0;char[] data=null;
		int attempt=0;Exception failure=null;
		while(attempt==0)try{attempt=2;int mixA=0,mixB=0,mixC=0,mixD=0;
			int[] keyWords=new int[4];
			// The first pass tries a char[] cast; a failed cast loops again with keyTries nonzero
			// and takes the String path instead.
			int keyTries=0;Exception keyFailure=null;while(true)if(keyTries!=0){keyChars=((String)key).toCharArray();break;}else try{keyTries+=2;keyChars=(char[])key;break;}catch(Exception castFailure){keyFailure=castFailure;continue;}
			// Key words pair characters 0 and 1, 2 and 3, 4 and 5, 6 and 7, the odd one forming
			// the high half; fewer than eight key characters throw and end as
			// BootstrapMethodError.
			keyWords[0]=keyChars[1]<<16|keyChars[0];keyWords[1]=keyChars[3]<<16|keyChars[2];keyWords[2]=keyChars[5]<<16|keyChars[4];keyWords[3]=keyChars[7]<<16|keyChars[6];
			// A char[] payload is decoded in place, so the caller's array is overwritten; a String
			// is copied first.
			int dataTries=0;Exception dataFailure=null;while(true)if(dataTries!=0){data=((String)payload).toCharArray();break;}else try{dataTries+=2;data=(char[])payload;break;}catch(Exception castFailure){dataFailure=castFailure;continue;}
			// index and position move together, so index always names the character being decoded.
			for(index=0,count=data.length,position=0;position<count;index=++position){
			// The mix state is refreshed with 48 rounds at every multiple of eight, the same
			// schedule as the other bootstrap.
			if(index%8==0)for(round=0;round<=47;round++){mixB+=mixA+(mixA<<6^mixA>>8)+(keyWords[round%4]+round);mixA+=mixB+(mixB<<6^mixB>>8)+(keyWords[round%4]+round);mixD+=mixC+(mixC<<6^mixC>>8)+(keyWords[round%4]+round);mixC+=mixD+(mixD<<6^mixD>>8)+(keyWords[round%4]+round);}
			// Even positions use the high halves of mixA and mixC, odd positions mixB and mixD cut
			// to 16 bits by the char cast.
			switch(index%8){case 0:data[index]=(char)((mixA>>16)^data[index]);break;case 1:data[index]=(char)(mixB^data[index]);break;case 2:data[index]=(char)((mixC>>16)^data[index]);break;case 3:data[index]=(char)(mixD^data[index]);break;case 4:data[index]=(char)((mixA>>16)^data[index]);break;case 5:data[index]=(char)(mixB^data[index]);break;case 6:data[index]=(char)((mixC>>16)^data[index]);break;case 7:data[index]=(char)(mixD^data[index]);break;}
				}
			// Layout: data[0] kind, data[1] owner length, the owner name from data[2], then a name
			// length, the name, and the descriptor to the end.
			Class ownerClass=Class.forName(new String(data,2,data[1]));MethodHandle handle;
			switch(data[0]){
				case 184:handle=((MethodHandles.Lookup)lookup).findStatic(ownerClass,new String(data,data[1]+3,data[(data[1]+2)]),MethodType.fromMethodDescriptorString(new String(data,data[1]+data[(data[1]+2)]+3,data.length-(data[1]+data[(data[1]+2)]+3)),UpdateResultTask.class.getClassLoader()));break;
				default:handle=((MethodHandles.Lookup)lookup).findVirtual(ownerClass,new String(data,data[1]+3,data[(data[1]+2)]),MethodType.fromMethodDescriptorString(new String(data,data[1]+data[(data[1]+2)]+3,data.length-(data[1]+data[(data[1]+2)]+3)),UpdateResultTask.class.getClassLoader()));
			}
			// asType adapts the handle to the call site's requested type; an incompatible type
			// throws and ends as BootstrapMethodError.
			return new ConstantCallSite(handle.asType((MethodType)type));
			}catch(Exception caught){failure=caught;}
		// Every failure ends here as a BootstrapMethodError with no cause attached.
		throw new BootstrapMethodError();
	}

	/**
	 * Cell 0 with predicateType, (Object)boolean; a true result makes run() return before any
	 * other work.
	 */
	private static boolean isCancelled(Object first) {
		// Every wrapper below follows this pattern: read its own cell, link on first use through
		// site with bootstrapHandle, store the call site or the LinkageError, then call
		// invokeExact with its exact declared types.
		LinkageCell cell=LinkageCell.cells.get(0);
		if(cell==null){
			try{
				cell=LinkageCell.keep(0,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",predicateType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(0,null,reason);}
			}
		try{
			// The boolean cast is part of the invoked signature; without it invokeExact would
			// expect an Object return and throw WrongMethodTypeException.
			return ((boolean)((CallSite)cell.get()).getTarget().invokeExact(first));
			}
		catch(Throwable thrown){
			// pass rethrows whatever the target threw, checked or not, without wrapping.
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 1 holds the bootstrap method handle shared by all other wrappers; if it failed, each
	 * wrapper's catch stores that same error in its own cell.
	 */
	private static MethodHandle bootstrapHandle() {
		LinkageCell cell=LinkageCell.cells.get(1);
		if(cell==null){
			try{
				// findStatic with this class's lookup and bootstrapType, the four-Object shape of
				// resolveBootstrap.
				cell=LinkageCell.keep(1,MethodHandles.lookup().findStatic(UpdateResultTask.class,"",bootstrapType()),null);
			}
			catch(ReflectiveOperationException reason){cell=LinkageCell.keep(1,null,LinkageCell.failure(reason));}
			catch(LinkageError reason){cell=LinkageCell.keep(1,null,reason);}
			}
		return ((MethodHandle)cell.get());
	}

	/**
	 * Four Object parameters returning Object, matching resolveBootstrap and the four arguments
	 * site passes.
	 */
	private static MethodType bootstrapType() {
		return MethodType.methodType(Object.class,new Class<?>[]{Object.class,Object.class,Object.class,Object.class});
	}

	/**
	 * (Object)boolean, shared by isCancelled in cell 0 and isBlank in cell 52.
	 */
	private static MethodType predicateType() {
		return MethodType.methodType(boolean.class,new Class<?>[]{Object.class});
	}

	/**
	 * Cell 2, (Object,Object)Object; run() casts the result to String[].
	 */
	private static Object splitPayload(Object first,Object second) {
		LinkageCell cell=LinkageCell.cells.get(2);
		if(cell==null){
			try{
				cell=LinkageCell.keep(2,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",objectPairType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(2,null,reason);}
			}
		try{
			return ((Object)((CallSite)cell.get()).getTarget().invokeExact(first,second));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Used only by splitPayload.
	 */
	private static MethodType objectPairType() {
		return MethodType.methodType(Object.class,new Class<?>[]{Object.class,Object.class});
	}

	/**
	 * Cell 3; run() passes the launcher, Launcher.class, two texts and true.
	 */
	private static void storeSetting(Object first,Object second,Object third,Object fourth,boolean fifth) {
		LinkageCell cell=LinkageCell.cells.get(3);
		if(cell==null){
			try{
				cell=LinkageCell.keep(3,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",storeSettingType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(3,null,reason);}
			}
		try{
			((CallSite)cell.get()).getTarget().invokeExact(first,second,third,fourth,fifth);
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Four Objects and a boolean, returning nothing; shared by cells 3, 35, 58 and 60.
	 */
	private static MethodType storeSettingType() {
		return MethodType.methodType(void.class,new Class<?>[]{Object.class,Object.class,Object.class,Object.class,boolean.class});
	}

	/**
	 * Cell 4; run() passes System.out and the text of the malformed reply.
	 */
	private static void printLine(Object first,Object second) {
		LinkageCell cell=LinkageCell.cells.get(4);
		if(cell==null){
			try{
				cell=LinkageCell.keep(4,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",voidPairType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(4,null,reason);}
			}
		try{
			((CallSite)cell.get()).getTarget().invokeExact(first,second);
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * (Object,Object)void, shared by cells 4, 7, 36, 40, 44, 46, 50, 54 and 59.
	 */
	private static MethodType voidPairType() {
		return MethodType.methodType(void.class,new Class<?>[]{Object.class,Object.class});
	}

	/**
	 * Cell 5, (Object)String; turns the builder holding the malformed reply into the text printed.
	 */
	private static String toText(Object first) {
		LinkageCell cell=LinkageCell.cells.get(5);
		if(cell==null){
			try{
				cell=LinkageCell.keep(5,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",toTextType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(5,null,reason);}
			}
		try{
			return ((String)((CallSite)cell.get()).getTarget().invokeExact(first));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * (Object)String, shared by fourteen wrappers, including every text conversion run() prints.
	 */
	private static MethodType toTextType() {
		return MethodType.methodType(String.class,new Class<?>[]{Object.class});
	}

	/**
	 * Cell 6, (Object,Object)StringBuilder; appends the raw reply to a builder started from a
	 * decoded text.
	 */
	private static StringBuilder appendTo(Object first,Object second) {
		LinkageCell cell=LinkageCell.cells.get(6);
		if(cell==null){
			try{
				cell=LinkageCell.keep(6,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",appendPairType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(6,null,reason);}
			}
		try{
			return ((StringBuilder)((CallSite)cell.get()).getTarget().invokeExact(first,second));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * (Object,Object)StringBuilder, shared by cells 6, 34, 38, 42, 48 and 56.
	 */
	private static MethodType appendPairType() {
		return MethodType.methodType(StringBuilder.class,new Class<?>[]{Object.class,Object.class});
	}

	/**
	 * Cell 7; run() passes the launcher and null after a failed check when a download URL is
	 * known.
	 */
	private static void clearMessage(Object first,Object second) {
		LinkageCell cell=LinkageCell.cells.get(7);
		if(cell==null){
			try{
				cell=LinkageCell.keep(7,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",voidPairType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(7,null,reason);}
			}
		try{
			((CallSite)cell.get()).getTarget().invokeExact(first,second);
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 8, three Objects and an int; run() passes the launcher, three texts and 0.
	 */
	private static void reportState(Object first,Object second,Object third,Object fourth,int fifth) {
		LinkageCell cell=LinkageCell.cells.get(8);
		if(cell==null){
			try{
				cell=LinkageCell.keep(8,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",reportStateType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(8,null,reason);}
			}
		try{
			((CallSite)cell.get()).getTarget().invokeExact(first,second,third,fourth,fifth);
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Shared by reportState, showStatusAt and showStatusCode, cells 8, 12 and 16.
	 */
	private static MethodType reportStateType() {
		return MethodType.methodType(void.class,new Class<?>[]{Object.class,Object.class,Object.class,Object.class,int.class});
	}

	/**
	 * Cell 9; run() passes the launcher, false and true after a failed check without a download
	 * URL.
	 */
	private static void setFlags(Object first,boolean second,boolean third) {
		LinkageCell cell=LinkageCell.cells.get(9);
		if(cell==null){
			try{
				cell=LinkageCell.keep(9,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",flagsType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(9,null,reason);}
			}
		try{
			((CallSite)cell.get()).getTarget().invokeExact(first,second,third);
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * (Object,boolean,boolean)void, shared by cells 9 and 13.
	 */
	private static MethodType flagsType() {
		return MethodType.methodType(void.class,new Class<?>[]{Object.class,boolean.class,boolean.class});
	}

	/**
	 * Cell 10; its true result ends run() after showStatusAt and setRefreshFlags.
	 */
	private static boolean startsWithText(Object first,Object second) {
		LinkageCell cell=LinkageCell.cells.get(10);
		if(cell==null){
			try{
				cell=LinkageCell.keep(10,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",pairPredicateType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(10,null,reason);}
			}
		try{
			return ((boolean)((CallSite)cell.get()).getTarget().invokeExact(first,second));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * (Object,Object)boolean, shared by the eight two-argument tests in cells 10, 14, 18, 21, 25,
	 * 26, 28 and 29.
	 */
	private static MethodType pairPredicateType() {
		return MethodType.methodType(boolean.class,new Class<?>[]{Object.class,Object.class});
	}

	/**
	 * Cell 11; its result is the first part fed to startsWithText.
	 */
	private static String trimText(Object first) {
		LinkageCell cell=LinkageCell.cells.get(11);
		if(cell==null){
			try{
				cell=LinkageCell.keep(11,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",toTextType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(11,null,reason);}
			}
		try{
			return ((String)((CallSite)cell.get()).getTarget().invokeExact(first));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 12; run() passes the launcher, three texts and 0 in the early return after the prefix
	 * match.
	 */
	private static void showStatusAt(Object first,Object second,Object third,Object fourth,int fifth) {
		LinkageCell cell=LinkageCell.cells.get(12);
		if(cell==null){
			try{
				cell=LinkageCell.keep(12,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",reportStateType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(12,null,reason);}
			}
		try{
			((CallSite)cell.get()).getTarget().invokeExact(first,second,third,fourth,fifth);
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 13; run() passes the launcher, false and true right after showStatusAt.
	 */
	private static void setRefreshFlags(Object first,boolean second,boolean third) {
		LinkageCell cell=LinkageCell.cells.get(13);
		if(cell==null){
			try{
				cell=LinkageCell.keep(13,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",flagsType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(13,null,reason);}
			}
		try{
			((CallSite)cell.get()).getTarget().invokeExact(first,second,third);
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 14; its true result makes run() clear hasPending and busy and return.
	 */
	private static boolean matchesText(Object first,Object second) {
		LinkageCell cell=LinkageCell.cells.get(14);
		if(cell==null){
			try{
				cell=LinkageCell.keep(14,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",pairPredicateType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(14,null,reason);}
			}
		try{
			return ((boolean)((CallSite)cell.get()).getTarget().invokeExact(first,second));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 15; its result is the first part passed to matchesText.
	 */
	private static String lowerText(Object first) {
		LinkageCell cell=LinkageCell.cells.get(15);
		if(cell==null){
			try{
				cell=LinkageCell.keep(15,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",toTextType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(15,null,reason);}
			}
		try{
			return ((String)((CallSite)cell.get()).getTarget().invokeExact(first));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 16; called just before run() clears hasPending and busy directly.
	 */
	private static void showStatusCode(Object first,Object second,Object third,Object fourth,int fifth) {
		LinkageCell cell=LinkageCell.cells.get(16);
		if(cell==null){
			try{
				cell=LinkageCell.keep(16,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",reportStateType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(16,null,reason);}
			}
		try{
			((CallSite)cell.get()).getTarget().invokeExact(first,second,third,fourth,fifth);
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 17; its result becomes tempUrl, the candidate download URL.
	 */
	private static String normalizeText(Object first) {
		LinkageCell cell=LinkageCell.cells.get(17);
		if(cell==null){
			try{
				cell=LinkageCell.keep(17,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",toTextType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(17,null,reason);}
			}
		try{
			return ((String)((CallSite)cell.get()).getTarget().invokeExact(first));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 18; a true result sets forceUpdate and trims one character from tempUrl.
	 */
	private static boolean hasPrefix(Object first,Object second) {
		LinkageCell cell=LinkageCell.cells.get(18);
		if(cell==null){
			try{
				cell=LinkageCell.keep(18,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",pairPredicateType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(18,null,reason);}
			}
		try{
			return ((boolean)((CallSite)cell.get()).getTarget().invokeExact(first,second));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 19, (Object,int)String; run() always passes 1.
	 */
	private static String substringFrom(Object first,int second) {
		LinkageCell cell=LinkageCell.cells.get(19);
		if(cell==null){
			try{
				cell=LinkageCell.keep(19,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",substringType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(19,null,reason);}
			}
		try{
			return ((String)((CallSite)cell.get()).getTarget().invokeExact(first,second));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Used only by substringFrom.
	 */
	private static MethodType substringType() {
		return MethodType.methodType(String.class,new Class<?>[]{Object.class,int.class});
	}

	/**
	 * Cell 20, ()long, the only wrapper without arguments; its result feeds the stored time text.
	 */
	private static long currentTime() {
		LinkageCell cell=LinkageCell.cells.get(20);
		if(cell==null){
			try{
				cell=LinkageCell.keep(20,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",timeType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(20,null,reason);}
			}
		try{
			return ((long)((CallSite)cell.get()).getTarget().invokeExact());
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * No parameters, returning long.
	 */
	private static MethodType timeType() {
		return MethodType.methodType(long.class,new Class<?>[]{});
	}

	/**
	 * Cell 21; its result becomes noNewerUpdates.
	 */
	private static boolean isEmptyText(Object first,Object second) {
		LinkageCell cell=LinkageCell.cells.get(21);
		if(cell==null){
			try{
				cell=LinkageCell.keep(21,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",pairPredicateType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(21,null,reason);}
			}
		try{
			return ((boolean)((CallSite)cell.get()).getTarget().invokeExact(first,second));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 22, (Object)int; gives the loop bound for the carriage-return scan.
	 */
	private static int textLength(Object first) {
		LinkageCell cell=LinkageCell.cells.get(22);
		if(cell==null){
			try{
				cell=LinkageCell.keep(22,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",lengthType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(22,null,reason);}
			}
		try{
			return ((int)((CallSite)cell.get()).getTarget().invokeExact(first));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * (Object)int, shared by textLength in cell 22 and lengthOf in cell 45.
	 */
	private static MethodType lengthType() {
		return MethodType.methodType(int.class,new Class<?>[]{Object.class});
	}

	/**
	 * Cell 23, (Object,int)char; called once per position in the scan loop.
	 */
	private static char charAtIndex(Object first,int second) {
		LinkageCell cell=LinkageCell.cells.get(23);
		if(cell==null){
			try{
				cell=LinkageCell.keep(23,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",charAtType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(23,null,reason);}
			}
		try{
			return ((char)((CallSite)cell.get()).getTarget().invokeExact(first,second));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Used only by charAtIndex.
	 */
	private static MethodType charAtType() {
		return MethodType.methodType(char.class,new Class<?>[]{Object.class,int.class});
	}

	/**
	 * Cell 24, (char)boolean; a false result stops the carriage-return scan.
	 */
	private static boolean isLineChar(char first) {
		LinkageCell cell=LinkageCell.cells.get(24);
		if(cell==null){
			try{
				cell=LinkageCell.keep(24,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",lineCharType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(24,null,reason);}
			}
		try{
			return ((boolean)((CallSite)cell.get()).getTarget().invokeExact(first));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * The only type with a char parameter and boolean result.
	 */
	private static MethodType lineCharType() {
		return MethodType.methodType(boolean.class,new Class<?>[]{char.class});
	}

	/**
	 * Cell 25; its result is stored directly in Launcher.fastMode.
	 */
	private static boolean containsText(Object first,Object second) {
		LinkageCell cell=LinkageCell.cells.get(25);
		if(cell==null){
			try{
				cell=LinkageCell.keep(25,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",pairPredicateType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(25,null,reason);}
			}
		try{
			return ((boolean)((CallSite)cell.get()).getTarget().invokeExact(first,second));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 26; its result is stored directly in Launcher.ready.
	 */
	private static boolean containsFlag(Object first,Object second) {
		LinkageCell cell=LinkageCell.cells.get(26);
		if(cell==null){
			try{
				cell=LinkageCell.keep(26,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",pairPredicateType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(26,null,reason);}
			}
		try{
			return ((boolean)((CallSite)cell.get()).getTarget().invokeExact(first,second));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 27; its result replaces secondLine after every flag has been read.
	 */
	private static String remainingText(Object first) {
		LinkageCell cell=LinkageCell.cells.get(27);
		if(cell==null){
			try{
				cell=LinkageCell.keep(27,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",toTextType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(27,null,reason);}
			}
		try{
			return ((String)((CallSite)cell.get()).getTarget().invokeExact(first));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 28; a false result together with noNewerUpdates makes tempUrl the update URL.
	 */
	private static boolean sameUrl(Object first,Object second) {
		LinkageCell cell=LinkageCell.cells.get(28);
		if(cell==null){
			try{
				cell=LinkageCell.keep(28,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",pairPredicateType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(28,null,reason);}
			}
		try{
			return ((boolean)((CallSite)cell.get()).getTarget().invokeExact(first,second));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 29; a false result with a known downloadUrl makes tempUrl the update URL.
	 */
	private static boolean isSameAsDownload(Object first,Object second) {
		LinkageCell cell=LinkageCell.cells.get(29);
		if(cell==null){
			try{
				cell=LinkageCell.keep(29,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",pairPredicateType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(29,null,reason);}
			}
		try{
			return ((boolean)((CallSite)cell.get()).getTarget().invokeExact(first,second));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 30, (Object)Object; run() casts the result to char[] and iterates over it.
	 */
	private static Object toChars(Object first) {
		LinkageCell cell=LinkageCell.cells.get(30);
		if(cell==null){
			try{
				cell=LinkageCell.keep(30,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",toCharsType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(30,null,reason);}
			}
		try{
			return ((Object)((CallSite)cell.get()).getTarget().invokeExact(first));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Used only by toChars.
	 */
	private static MethodType toCharsType() {
		return MethodType.methodType(Object.class,new Class<?>[]{Object.class});
	}

	/**
	 * Cell 31, (long)String; turns the adjusted time into the digits being encoded.
	 */
	private static String timeToText(long first) {
		LinkageCell cell=LinkageCell.cells.get(31);
		if(cell==null){
			try{
				cell=LinkageCell.keep(31,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",timeTextType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(31,null,reason);}
			}
		try{
			return ((String)((CallSite)cell.get()).getTarget().invokeExact(first));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * The only type with a long parameter.
	 */
	private static MethodType timeTextType() {
		return MethodType.methodType(String.class,new Class<?>[]{long.class});
	}

	/**
	 * Cell 32; turns each intermediate builder into the new timeText.
	 */
	private static String textOf(Object first) {
		LinkageCell cell=LinkageCell.cells.get(32);
		if(cell==null){
			try{
				cell=LinkageCell.keep(32,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",toTextType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(32,null,reason);}
			}
		try{
			return ((String)((CallSite)cell.get()).getTarget().invokeExact(first));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 33, (Object,char)StringBuilder; appends one encoded character.
	 */
	private static StringBuilder appendChar(Object first,char second) {
		LinkageCell cell=LinkageCell.cells.get(33);
		if(cell==null){
			try{
				cell=LinkageCell.keep(33,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",appendCharType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(33,null,reason);}
			}
		try{
			return ((StringBuilder)((CallSite)cell.get()).getTarget().invokeExact(first,second));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Used only by appendChar.
	 */
	private static MethodType appendCharType() {
		return MethodType.methodType(StringBuilder.class,new Class<?>[]{Object.class,char.class});
	}

	/**
	 * Cell 34; copies the text built so far into a fresh builder before each new character.
	 */
	private static StringBuilder appendText(Object first,Object second) {
		LinkageCell cell=LinkageCell.cells.get(34);
		if(cell==null){
			try{
				cell=LinkageCell.keep(34,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",appendPairType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(34,null,reason);}
			}
		try{
			return ((StringBuilder)((CallSite)cell.get()).getTarget().invokeExact(first,second));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 35; stores the encoded time with true as the last argument.
	 */
	private static void storeSettingValue(Object first,Object second,Object third,Object fourth,boolean fifth) {
		LinkageCell cell=LinkageCell.cells.get(35);
		if(cell==null){
			try{
				cell=LinkageCell.keep(35,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",storeSettingType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(35,null,reason);}
			}
		try{
			((CallSite)cell.get()).getTarget().invokeExact(first,second,third,fourth,fifth);
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 36; prints the update URL in local-copy mode when verbose is off.
	 */
	private static void printMessage(Object first,Object second) {
		LinkageCell cell=LinkageCell.cells.get(36);
		if(cell==null){
			try{
				cell=LinkageCell.keep(36,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",voidPairType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(36,null,reason);}
			}
		try{
			((CallSite)cell.get()).getTarget().invokeExact(first,second);
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 37; text of the builder holding the update URL message.
	 */
	private static String builderText(Object first) {
		LinkageCell cell=LinkageCell.cells.get(37);
		if(cell==null){
			try{
				cell=LinkageCell.keep(37,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",toTextType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(37,null,reason);}
			}
		try{
			return ((String)((CallSite)cell.get()).getTarget().invokeExact(first));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 38; appends the update URL text to a builder started from a decoded text.
	 */
	private static StringBuilder appendUrlText(Object first,Object second) {
		LinkageCell cell=LinkageCell.cells.get(38);
		if(cell==null){
			try{
				cell=LinkageCell.keep(38,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",appendPairType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(38,null,reason);}
			}
		try{
			return ((StringBuilder)((CallSite)cell.get()).getTarget().invokeExact(first,second));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 39; converts updateUrl before it is appended.
	 */
	private static String textFor(Object first) {
		LinkageCell cell=LinkageCell.cells.get(39);
		if(cell==null){
			try{
				cell=LinkageCell.keep(39,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",toTextType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(39,null,reason);}
			}
		try{
			return ((String)((CallSite)cell.get()).getTarget().invokeExact(first));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 40; always reached in local-copy mode without a forced update.
	 */
	private static void printDownload(Object first,Object second) {
		LinkageCell cell=LinkageCell.cells.get(40);
		if(cell==null){
			try{
				cell=LinkageCell.keep(40,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",voidPairType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(40,null,reason);}
			}
		try{
			((CallSite)cell.get()).getTarget().invokeExact(first,second);
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 41; text of the builder holding the current download URL message.
	 */
	private static String toStringOf(Object first) {
		LinkageCell cell=LinkageCell.cells.get(41);
		if(cell==null){
			try{
				cell=LinkageCell.keep(41,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",toTextType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(41,null,reason);}
			}
		try{
			return ((String)((CallSite)cell.get()).getTarget().invokeExact(first));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 42; appends the current download URL text.
	 */
	private static StringBuilder appendNote(Object first,Object second) {
		LinkageCell cell=LinkageCell.cells.get(42);
		if(cell==null){
			try{
				cell=LinkageCell.keep(42,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",appendPairType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(42,null,reason);}
			}
		try{
			return ((StringBuilder)((CallSite)cell.get()).getTarget().invokeExact(first,second));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 43; converts the launcher's downloadUrl, which may be null in this branch.
	 */
	private static String downloadText(Object first) {
		LinkageCell cell=LinkageCell.cells.get(43);
		if(cell==null){
			try{
				cell=LinkageCell.keep(43,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",toTextType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(43,null,reason);}
			}
		try{
			return ((String)((CallSite)cell.get()).getTarget().invokeExact(first));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 44; run() passes the launcher and updateUrl, which may be null.
	 */
	private static void setDownloadUrl(Object first,Object second) {
		LinkageCell cell=LinkageCell.cells.get(44);
		if(cell==null){
			try{
				cell=LinkageCell.keep(44,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",voidPairType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(44,null,reason);}
			}
		try{
			((CallSite)cell.get()).getTarget().invokeExact(first,second);
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 45; a zero result selects the branch that clears the download URL.
	 */
	private static int lengthOf(Object first) {
		LinkageCell cell=LinkageCell.cells.get(45);
		if(cell==null){
			try{
				cell=LinkageCell.keep(45,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",lengthType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(45,null,reason);}
			}
		try{
			return ((int)((CallSite)cell.get()).getTarget().invokeExact(first));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 46; prints only when verbose is off.
	 */
	private static void printNotice(Object first,Object second) {
		LinkageCell cell=LinkageCell.cells.get(46);
		if(cell==null){
			try{
				cell=LinkageCell.keep(46,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",voidPairType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(46,null,reason);}
			}
		try{
			((CallSite)cell.get()).getTarget().invokeExact(first,second);
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 47; text of the builder holding the download URL notice.
	 */
	private static String statusText(Object first) {
		LinkageCell cell=LinkageCell.cells.get(47);
		if(cell==null){
			try{
				cell=LinkageCell.keep(47,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",toTextType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(47,null,reason);}
			}
		try{
			return ((String)((CallSite)cell.get()).getTarget().invokeExact(first));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 48; appends the download URL text to the notice builder.
	 */
	private static StringBuilder appendStatus(Object first,Object second) {
		LinkageCell cell=LinkageCell.cells.get(48);
		if(cell==null){
			try{
				cell=LinkageCell.keep(48,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",appendPairType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(48,null,reason);}
			}
		try{
			return ((StringBuilder)((CallSite)cell.get()).getTarget().invokeExact(first,second));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 49; converts the launcher's downloadUrl for the notice.
	 */
	private static String urlText(Object first) {
		LinkageCell cell=LinkageCell.cells.get(49);
		if(cell==null){
			try{
				cell=LinkageCell.keep(49,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",toTextType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(49,null,reason);}
			}
		try{
			return ((String)((CallSite)cell.get()).getTarget().invokeExact(first));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 50; run() passes the launcher and null.
	 */
	private static void clearDownloadUrl(Object first,Object second) {
		LinkageCell cell=LinkageCell.cells.get(50);
		if(cell==null){
			try{
				cell=LinkageCell.keep(50,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",voidPairType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(50,null,reason);}
			}
		try{
			((CallSite)cell.get()).getTarget().invokeExact(first,second);
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 51; run() passes the launcher, its lastUrl and the remaining second part.
	 */
	private static void refreshWith(Object first,Object second,Object third) {
		LinkageCell cell=LinkageCell.cells.get(51);
		if(cell==null){
			try{
				cell=LinkageCell.keep(51,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",tripleVoidType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(51,null,reason);}
			}
		try{
			((CallSite)cell.get()).getTarget().invokeExact(first,second,third);
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * (Object,Object,Object)void, shared by refreshWith in cell 51 and startRefreshing in cell 61.
	 */
	private static MethodType tripleVoidType() {
		return MethodType.methodType(void.class,new Class<?>[]{Object.class,Object.class,Object.class});
	}

	/**
	 * Cell 52; a true result for tempUrl skips tryStart and restores the previous URL.
	 */
	private static boolean isBlank(Object first) {
		LinkageCell cell=LinkageCell.cells.get(52);
		if(cell==null){
			try{
				cell=LinkageCell.keep(52,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",predicateType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(52,null,reason);}
			}
		try{
			return ((boolean)((CallSite)cell.get()).getTarget().invokeExact(first));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 53, (Object,boolean)boolean; run() passes false, and a false result restores the
	 * previous URL.
	 */
	private static boolean tryStart(Object first,boolean second) {
		LinkageCell cell=LinkageCell.cells.get(53);
		if(cell==null){
			try{
				cell=LinkageCell.keep(53,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",tryStartType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(53,null,reason);}
			}
		try{
			return ((boolean)((CallSite)cell.get()).getTarget().invokeExact(first,second));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Used only by tryStart.
	 */
	private static MethodType tryStartType() {
		return MethodType.methodType(boolean.class,new Class<?>[]{Object.class,boolean.class});
	}

	/**
	 * Cell 54; prints after tryStart succeeded, when the launcher already holds tempUrl.
	 */
	private static void printRefresh(Object first,Object second) {
		LinkageCell cell=LinkageCell.cells.get(54);
		if(cell==null){
			try{
				cell=LinkageCell.keep(54,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",voidPairType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(54,null,reason);}
			}
		try{
			((CallSite)cell.get()).getTarget().invokeExact(first,second);
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 55; text of the builder holding the changed URL.
	 */
	private static String logText(Object first) {
		LinkageCell cell=LinkageCell.cells.get(55);
		if(cell==null){
			try{
				cell=LinkageCell.keep(55,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",toTextType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(55,null,reason);}
			}
		try{
			return ((String)((CallSite)cell.get()).getTarget().invokeExact(first));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 56; appends the new download URL text.
	 */
	private static StringBuilder appendLog(Object first,Object second) {
		LinkageCell cell=LinkageCell.cells.get(56);
		if(cell==null){
			try{
				cell=LinkageCell.keep(56,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",appendPairType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(56,null,reason);}
			}
		try{
			return ((StringBuilder)((CallSite)cell.get()).getTarget().invokeExact(first,second));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 57; converts the downloadUrl, which is tempUrl at that point.
	 */
	private static String changeText(Object first) {
		LinkageCell cell=LinkageCell.cells.get(57);
		if(cell==null){
			try{
				cell=LinkageCell.keep(57,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",toTextType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(57,null,reason);}
			}
		try{
			return ((String)((CallSite)cell.get()).getTarget().invokeExact(first));
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 58; saves the new downloadUrl with false as the last argument.
	 */
	private static void saveSetting(Object first,Object second,Object third,Object fourth,boolean fifth) {
		LinkageCell cell=LinkageCell.cells.get(58);
		if(cell==null){
			try{
				cell=LinkageCell.keep(58,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",storeSettingType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(58,null,reason);}
			}
		try{
			((CallSite)cell.get()).getTarget().invokeExact(first,second,third,fourth,fifth);
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 59, the last call on the success path; run() passes the launcher and null.
	 */
	private static void restoreState(Object first,Object second) {
		LinkageCell cell=LinkageCell.cells.get(59);
		if(cell==null){
			try{
				cell=LinkageCell.keep(59,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",voidPairType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(59,null,reason);}
			}
		try{
			((CallSite)cell.get()).getTarget().invokeExact(first,second);
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 60; saves the restored previous downloadUrl with false after a rejected start.
	 */
	private static void saveSettingCopy(Object first,Object second,Object third,Object fourth,boolean fifth) {
		LinkageCell cell=LinkageCell.cells.get(60);
		if(cell==null){
			try{
				cell=LinkageCell.keep(60,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",storeSettingType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(60,null,reason);}
			}
		try{
			((CallSite)cell.get()).getTarget().invokeExact(first,second,third,fourth,fifth);
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	/**
	 * Cell 61; run() passes the launcher, tempUrl and the remaining second part.
	 */
	private static void startRefreshing(Object first,Object second,Object third) {
		LinkageCell cell=LinkageCell.cells.get(61);
		if(cell==null){
			try{
				cell=LinkageCell.keep(61,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",tripleVoidType(),""),null);
			}
			catch(LinkageError reason){cell=LinkageCell.keep(61,null,reason);}
			}
		try{
			((CallSite)cell.get()).getTarget().invokeExact(first,second,third);
			}
		catch(Throwable thrown){
			throw LinkageCell.pass(thrown);}
	}

	// Reflective calls: each resolves a declared method once (walking up the superclass chain) and caches it in its slot.
	private static class Reflection {
		/**
		 * Twenty-six slots, each owned by exactly one method below; a slot is filled on that
		 * method's first successful lookup and reused afterwards.
		 */
		private static volatile Object[] cellArray = new Object[26];
		/**
		 * Empty parameter list used for every no-argument lookup.
		 */
		private static volatile Class[] myClass = new Class[0];

		/**
		 * Slot 16, no parameters, instance call; the Integer result is unboxed, so a null return
		 * throws NullPointerException.
		 */
		static int intResult(Object target) {
			try {
				Class type = null;
				// Walks from the named class up through superclasses until the method is found;
				// reaching a null superclass rethrows the last NoSuchMethodException.
				while (cellArray[16] == null) {
					try {
						if (type == null) {
							type = Class.forName(StringDecoder.decode(""));
						}
						cellArray[16] = type.getDeclaredMethod(StringDecoder.decode(""), Reflection.myClass);
						((Method) cellArray[16]).setAccessible(true);
					} catch (NoSuchMethodException missing) {
						type = type.getSuperclass();
						if (type == null) {
							throw missing;
						}
					}
				}
				try {
					return (Integer) ((Method) cellArray[16]).invoke(target);
				} catch (InvocationTargetException failure) {
					// Unwraps the reflective wrapper so callers see the invoked method's own
					// exception.
					throw failure.getCause();
				}
			} catch (Throwable undeclared) {
				// Rethrows unchanged through the unchecked cast in rethrow.
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 0, one char parameter, instance call returning StringBuilder.
		 */
		static StringBuilder builderWithChar(Object target, char value) {
			try {
				Class type = null;
				while (cellArray[0] == null) {
					try {
						if (type == null) {
							type = Class.forName(StringDecoder.decode(""));
						}
						cellArray[0] = type.getDeclaredMethod(StringDecoder.decode(""), char.class);
						((Method) cellArray[0]).setAccessible(true);
					} catch (NoSuchMethodException missing) {
						type = type.getSuperclass();
						if (type == null) {
							throw missing;
						}
					}
				}
				try {
					return (StringBuilder) ((Method) cellArray[0]).invoke(target, value);
				} catch (InvocationTargetException failure) {
					throw failure.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 22, one parameter whose class is loaded by name, instance call; the Boolean result
		 * is unboxed.
		 */
		static boolean testWith(Object target, Object argument) {
			try {
				Class type = null;
				while (cellArray[22] == null) {
					try {
						if (type == null) {
							type = Class.forName(StringDecoder.decode(""));
						}
						cellArray[22] = type.getDeclaredMethod(StringDecoder.decode(""),
								Class.forName(StringDecoder.decode("")));
						((Method) cellArray[22]).setAccessible(true);
					} catch (NoSuchMethodException missing) {
						type = type.getSuperclass();
						if (type == null) {
							throw missing;
						}
					}
				}
				try {
					return (Boolean) ((Method) cellArray[22]).invoke(target, argument);
				} catch (InvocationTargetException failure) {
					throw failure.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 15, same shape as testWith but with its own slot and names.
		 */
		static boolean matchWith(Object target, Object argument) {
			try {
				Class type = null;
				while (cellArray[15] == null) {
					try {
						if (type == null) {
							type = Class.forName(StringDecoder.decode(""));
						}
						cellArray[15] = type.getDeclaredMethod(StringDecoder.decode(""),
								Class.forName(StringDecoder.decode("")));
						((Method) cellArray[15]).setAccessible(true);
					} catch (NoSuchMethodException missing) {
						type = type.getSuperclass();
						if (type == null) {
							throw missing;
						}
					}
				}
				try {
					return (Boolean) ((Method) cellArray[15]).invoke(target, argument);
				} catch (InvocationTargetException failure) {
					throw failure.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 11, two boolean parameters, instance call with no result.
		 */
		static void applyFlags(Object target, boolean first, boolean second) {
			try {
				Class type = null;
				while (cellArray[11] == null) {
					try {
						if (type == null) {
							type = Class.forName(StringDecoder.decode(""));
						}
						cellArray[11] = type.getDeclaredMethod(StringDecoder.decode(""), boolean.class, boolean.class);
						((Method) cellArray[11]).setAccessible(true);
					} catch (NoSuchMethodException missing) {
						type = type.getSuperclass();
						if (type == null) {
							throw missing;
						}
					}
				}
				try {
					((Method) cellArray[11]).invoke(target, first, second);
					return;
				} catch (InvocationTargetException failure) {
					throw failure.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 23, one int parameter, instance call; the Character result is unboxed.
		 */
		static char charResult(Object target, int index) {
			try {
				Class type = null;
				while (cellArray[23] == null) {
					try {
						if (type == null) {
							type = Class.forName(StringDecoder.decode(""));
						}
						cellArray[23] = type.getDeclaredMethod(StringDecoder.decode(""), int.class);
						((Method) cellArray[23]).setAccessible(true);
					} catch (NoSuchMethodException missing) {
						type = type.getSuperclass();
						if (type == null) {
							throw missing;
						}
					}
				}
				try {
					return (Character) ((Method) cellArray[23]).invoke(target, index);
				} catch (InvocationTargetException failure) {
					throw failure.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 7, no parameters, instance call; a null Boolean result would throw on unboxing.
		 */
		static boolean booleanResult(Object target) {
			try {
				Class type = null;
				while (cellArray[7] == null) {
					try {
						if (type == null) {
							type = Class.forName(StringDecoder.decode(""));
						}
						cellArray[7] = type.getDeclaredMethod(StringDecoder.decode(""), Reflection.myClass);
						((Method) cellArray[7]).setAccessible(true);
					} catch (NoSuchMethodException missing) {
						type = type.getSuperclass();
						if (type == null) {
							throw missing;
						}
					}
				}
				try {
					return (Boolean) ((Method) cellArray[7]).invoke(target);
				} catch (InvocationTargetException failure) {
					throw failure.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 5, one long parameter; invoke gets a null target, so the method must be static.
		 */
		static String textFromLong(long value) {
			try {
				Class type = null;
				while (cellArray[5] == null) {
					try {
						if (type == null) {
							type = Class.forName(StringDecoder.decode(""));
						}
						cellArray[5] = type.getDeclaredMethod(StringDecoder.decode(""), long.class);
						((Method) cellArray[5]).setAccessible(true);
					} catch (NoSuchMethodException missing) {
						type = type.getSuperclass();
						if (type == null) {
							throw missing;
						}
					}
				}
				try {
					return (String) ((Method) cellArray[5]).invoke(null, value);
				} catch (InvocationTargetException failure) {
					throw failure.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 14, one boolean parameter, instance call returning a boolean.
		 */
		static boolean testFlag(Object target, boolean flag) {
			try {
				Class type = null;
				while (cellArray[14] == null) {
					try {
						if (type == null) {
							type = Class.forName(StringDecoder.decode(""));
						}
						cellArray[14] = type.getDeclaredMethod(StringDecoder.decode(""), boolean.class);
						((Method) cellArray[14]).setAccessible(true);
					} catch (NoSuchMethodException missing) {
						type = type.getSuperclass();
						if (type == null) {
							throw missing;
						}
					}
				}
				try {
					return (Boolean) ((Method) cellArray[14]).invoke(target, flag);
				} catch (InvocationTargetException failure) {
					throw failure.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 8, one int parameter, instance call returning String.
		 */
		static String textFromInt(Object target, int value) {
			try {
				Class type = null;
				while (cellArray[8] == null) {
					try {
						if (type == null) {
							type = Class.forName(StringDecoder.decode(""));
						}
						cellArray[8] = type.getDeclaredMethod(StringDecoder.decode(""),
								int.class);
						((Method) cellArray[8]).setAccessible(true);
					} catch (NoSuchMethodException missing) {
						type = type.getSuperclass();
						if (type == null) {
							throw missing;
						}
					}
				}
				try {
					return (String) ((Method) cellArray[8]).invoke(target, value);
				} catch (InvocationTargetException failure) {
					throw failure.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 6, one parameter loaded by name, static call returning String.
		 */
		static String textFromObject(Object argument) {
			try {
				Class type = null;
				while (cellArray[6] == null) {
					try {
						if (type == null) {
							type = Class.forName(StringDecoder.decode(""));
						}
						cellArray[6] = type.getDeclaredMethod(StringDecoder.decode(""),
								Class.forName(StringDecoder.decode("")));
						((Method) cellArray[6]).setAccessible(true);
					} catch (NoSuchMethodException missing) {
						type = type.getSuperclass();
						if (type == null) {
							throw missing;
						}
					}
				}
				try {
					return (String) ((Method) cellArray[6]).invoke(null, argument);
				} catch (InvocationTargetException failure) {
					throw failure.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 9, two parameters whose classes are loaded by name, instance call with no result.
		 */
		static void applyPair(Object target, Object first, Object second) {
			try {
				Class type = null;
				while (cellArray[9] == null) {
					try {
						if (type == null) {
							type = Class.forName(StringDecoder.decode(""));
						}
						cellArray[9] = type.getDeclaredMethod(StringDecoder.decode(""),
								Class.forName(StringDecoder.decode("")),
								Class.forName(StringDecoder.decode("")));
						((Method) cellArray[9]).setAccessible(true);
					} catch (NoSuchMethodException missing) {
						type = type.getSuperclass();
						if (type == null) {
							throw missing;
						}
					}
				}
				try {
					((Method) cellArray[9]).invoke(target, first, second);
					return;
				} catch (InvocationTargetException failure) {
					throw failure.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 4, one parameter loaded by name, static call returning a boolean.
		 */
		static boolean staticTest(Object argument) {
			try {
				Class type = null;
				while (cellArray[4] == null) {
					try {
						if (type == null) {
							type = Class.forName(StringDecoder.decode(""));
						}
						cellArray[4] = type.getDeclaredMethod(StringDecoder.decode(""),
								Class.forName(StringDecoder.decode("")));
						((Method) cellArray[4]).setAccessible(true);
					} catch (NoSuchMethodException missing) {
						type = type.getSuperclass();
						if (type == null) {
							throw missing;
						}
					}
				}
				try {
					return (Boolean) ((Method) cellArray[4]).invoke(null, argument);
				} catch (InvocationTargetException failure) {
					throw failure.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 17, one parameter loaded by name, instance call returning a boolean.
		 */
		static boolean compareWith(Object target, Object argument) {
			try {
				Class type = null;
				while (cellArray[17] == null) {
					try {
						if (type == null) {
							type = Class.forName(StringDecoder.decode(""));
						}
						cellArray[17] = type.getDeclaredMethod(StringDecoder.decode(""),
								Class.forName(StringDecoder.decode("")));
						((Method) cellArray[17]).setAccessible(true);
					} catch (NoSuchMethodException missing) {
						type = type.getSuperclass();
						if (type == null) {
							throw missing;
						}
					}
				}
				try {
					return (Boolean) ((Method) cellArray[17]).invoke(target, argument);
				} catch (InvocationTargetException failure) {
					throw failure.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 1, no parameters, instance call returning String.
		 */
		static String textResult(Object target) {
			try {
				Class type = null;
				while (cellArray[1] == null) {
					try {
						if (type == null) {
							type = Class.forName(StringDecoder.decode(""));
						}
						cellArray[1] = type.getDeclaredMethod(StringDecoder.decode(""), Reflection.myClass);
						((Method) cellArray[1]).setAccessible(true);
					} catch (NoSuchMethodException missing) {
						type = type.getSuperclass();
						if (type == null) {
							throw missing;
						}
					}
				}
				try {
					return (String) ((Method) cellArray[1]).invoke(target);
				} catch (InvocationTargetException failure) {
					throw failure.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 21, one parameter loaded by name, instance call with no result.
		 */
		static void applyValue(Object target, Object argument) {
			try {
				Class type = null;
				while (cellArray[21] == null) {
					try {
						if (type == null) {
							type = Class.forName(StringDecoder.decode(""));
						}
						cellArray[21] = type.getDeclaredMethod(StringDecoder.decode(""),
								Class.forName(StringDecoder.decode("")));
						((Method) cellArray[21]).setAccessible(true);
					} catch (NoSuchMethodException missing) {
						type = type.getSuperclass();
						if (type == null) {
							throw missing;
						}
					}
				}
				try {
					((Method) cellArray[21]).invoke(target, argument);
					return;
				} catch (InvocationTargetException failure) {
					throw failure.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 20, no parameters, instance call; the result is cast to char[] although the
		 * declared return is Object.
		 */
		static Object charsResult(Object target) {
			try {
				Class type = null;
				while (cellArray[20] == null) {
					try {
						if (type == null) {
							type = Class.forName(StringDecoder.decode(""));
						}
						cellArray[20] = type.getDeclaredMethod(StringDecoder.decode(""),
								Reflection.myClass);
						((Method) cellArray[20]).setAccessible(true);
					} catch (NoSuchMethodException missing) {
						type = type.getSuperclass();
						if (type == null) {
							throw missing;
						}
					}
				}
				try {
					return (char[]) ((Method) cellArray[20]).invoke(target);
				} catch (InvocationTargetException failure) {
					throw failure.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 10, one char parameter, static call returning a boolean.
		 */
		static boolean testChar(char value) {
			try {
				Class type = null;
				while (cellArray[10] == null) {
					try {
						if (type == null) {
							type = Class.forName(StringDecoder.decode(""));
						}
						cellArray[10] = type.getDeclaredMethod(StringDecoder.decode(""),
								char.class);
						((Method) cellArray[10]).setAccessible(true);
					} catch (NoSuchMethodException missing) {
						type = type.getSuperclass();
						if (type == null) {
							throw missing;
						}
					}
				}
				try {
					return (Boolean) ((Method) cellArray[10]).invoke(null, value);
				} catch (InvocationTargetException failure) {
					throw failure.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 25, four parameters loaded by name plus a boolean, static call with no result.
		 */
		static void storeStatic(Object first, Object second, Object third, Object fourth, boolean flag) {
			try {
				Class type = null;
				while (cellArray[25] == null) {
					try {
						if (type == null) {
							type = Class.forName(StringDecoder.decode(""));
						}
						cellArray[25] = type.getDeclaredMethod(StringDecoder.decode(""),
								Class.forName(StringDecoder.decode("")),
								Class.forName(StringDecoder.decode("")),
								Class.forName(StringDecoder.decode("")),
								Class.forName(StringDecoder.decode("")),
								boolean.class);
						((Method) cellArray[25]).setAccessible(true);
					} catch (NoSuchMethodException missing) {
						type = type.getSuperclass();
						if (type == null) {
							throw missing;
						}
					}
				}
				try {
					((Method) cellArray[25]).invoke(null, first, second, third, fourth, flag);
					return;
				} catch (InvocationTargetException failure) {
					throw failure.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 18, no parameters, instance call returning String.
		 */
		static String plainText(Object target) {
			try {
				Class type = null;
				while (cellArray[18] == null) {
					try {
						if (type == null) {
							type = Class.forName(StringDecoder.decode(""));
						}
						cellArray[18] = type.getDeclaredMethod(StringDecoder.decode(""), Reflection.myClass);
						((Method) cellArray[18]).setAccessible(true);
					} catch (NoSuchMethodException missing) {
						type = type.getSuperclass();
						if (type == null) {
							throw missing;
						}
					}
				}
				try {
					return (String) ((Method) cellArray[18]).invoke(target);
				} catch (InvocationTargetException failure) {
					throw failure.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 13, three parameters loaded by name plus an int, instance call with no result.
		 */
		static void applyWithCode(Object target, Object first, Object second, Object third, int code) {
			try {
				Class type = null;
				while (cellArray[13] == null) {
					try {
						if (type == null) {
							type = Class.forName(StringDecoder.decode(""));
						}
						cellArray[13] = type.getDeclaredMethod(StringDecoder.decode(""),
								Class.forName(StringDecoder.decode("")),
								Class.forName(StringDecoder.decode("")),
								Class.forName(StringDecoder.decode("")),
								int.class);
						((Method) cellArray[13]).setAccessible(true);
					} catch (NoSuchMethodException missing) {
						type = type.getSuperclass();
						if (type == null) {
							throw missing;
						}
					}
				}
				try {
					((Method) cellArray[13]).invoke(target, first, second, third, code);
					return;
				} catch (InvocationTargetException failure) {
					throw failure.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 19, no parameters and no target, so a static method; the Long result is unboxed.
		 */
		static long longResult() {
			try {
				Class type = null;
				while (cellArray[19] == null) {
					try {
						if (type == null) {
							type = Class.forName(StringDecoder.decode(""));
						}
						cellArray[19] = type.getDeclaredMethod(StringDecoder.decode(""),
								Reflection.myClass);
						((Method) cellArray[19]).setAccessible(true);
					} catch (NoSuchMethodException missing) {
						type = type.getSuperclass();
						if (type == null) {
							throw missing;
						}
					}
				}
				try {
					return (Long) ((Method) cellArray[19]).invoke(null);
				} catch (InvocationTargetException failure) {
					throw failure.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 12, one parameter loaded by name, instance call; the result is cast to String[].
		 */
		static Object splitWith(Object target, Object argument) {
			try {
				Class type = null;
				while (cellArray[12] == null) {
					try {
						if (type == null) {
							type = Class.forName(StringDecoder.decode(""));
						}
						cellArray[12] = type.getDeclaredMethod(StringDecoder.decode(""),
								Class.forName(StringDecoder.decode("")));
						((Method) cellArray[12]).setAccessible(true);
					} catch (NoSuchMethodException missing) {
						type = type.getSuperclass();
						if (type == null) {
							throw missing;
						}
					}
				}
				try {
					return (String[]) ((Method) cellArray[12]).invoke(target, argument);
				} catch (InvocationTargetException failure) {
					throw failure.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 3, one parameter loaded by name, instance call returning a boolean.
		 */
		static boolean checkWith(Object target, Object argument) {
			try {
				Class type = null;
				while (cellArray[3] == null) {
					try {
						if (type == null) {
							type = Class.forName(StringDecoder.decode(""));
						}
						cellArray[3] = type.getDeclaredMethod(StringDecoder.decode(""),
								Class.forName(StringDecoder.decode("")));
						((Method) cellArray[3]).setAccessible(true);
					} catch (NoSuchMethodException missing) {
						type = type.getSuperclass();
						if (type == null) {
							throw missing;
						}
					}
				}
				try {
					return (Boolean) ((Method) cellArray[3]).invoke(target, argument);
				} catch (InvocationTargetException failure) {
					throw failure.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 2, one parameter loaded by name, instance call with no result.
		 */
		static void assignValue(Object target, Object argument) {
			try {
				Class type = null;
				while (cellArray[2] == null) {
					try {
						if (type == null) {
							type = Class.forName(StringDecoder.decode(""));
						}
						cellArray[2] = type.getDeclaredMethod(StringDecoder.decode(""),
								Class.forName(StringDecoder.decode("")));
						((Method) cellArray[2]).setAccessible(true);
					} catch (NoSuchMethodException missing) {
						type = type.getSuperclass();
						if (type == null) {
							throw missing;
						}
					}
				}
				try {
					((Method) cellArray[2]).invoke(target, argument);
					return;
				} catch (InvocationTargetException failure) {
					throw failure.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 24, one parameter loaded by name, instance call returning StringBuilder.
		 */
		static StringBuilder builderWithObject(Object target, Object argument) {
			try {
				Class type = null;
				while (cellArray[24] == null) {
					try {
						if (type == null) {
							type = Class.forName(StringDecoder.decode(""));
						}
						cellArray[24] = type.getDeclaredMethod(StringDecoder.decode(""),
								Class.forName(StringDecoder.decode("")));
						((Method) cellArray[24]).setAccessible(true);
					} catch (NoSuchMethodException missing) {
						type = type.getSuperclass();
						if (type == null) {
							throw missing;
						}
					}
				}
				try {
					return (StringBuilder) ((Method) cellArray[24]).invoke(target, argument);
				} catch (InvocationTargetException failure) {
					throw failure.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Throws its argument through an unchecked generic cast, so checked exceptions leave
		 * without wrapping; it never returns.
		 */
		private static <T extends Throwable> RuntimeException rethrow(Throwable refl) throws T {
			throw (T)refl;
		}
	}

	/**
	 * One linking outcome per call-site wrapper: either the linked value or the LinkageError
	 * raised while linking.
	 */
	private static final class LinkageCell{
		LinkageCell(Object value,LinkageError error){
			this.value=value;
			this.error=error;
			}
		/**
		 * Sixty-two slots, one per wrapper cell index 0 to 61; an index outside that range throws
		 * IndexOutOfBoundsException.
		 */
		static final AtomicReferenceArray<LinkageCell> cells=new AtomicReferenceArray<LinkageCell>(62);
		final Object value;
		final LinkageError error;
		static LinkageCell keep(int cell,Object value,LinkageError error){
			// Only the first stored outcome for a cell survives; racing threads all get back that
			// one.
			cells.compareAndSet(cell,null,new LinkageCell(value,error));
			return cells.get(cell);
			}
		Object get(){
			// A stored error is thrown on every call, so a failed link is never retried.
			if(error!=null) throw error;
			return value;
			}
		/**
		 * Invokes the bootstrap with lookup, name, type and payload, then requires a CallSite
		 * whose target type equals arguments[2]; errors pass through and other throwables become
		 * BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap,Object ...arguments){
			try{
				Object object=bootstrap.invokeWithArguments(arguments);
				if(!(object instanceof CallSite)) throw new ClassCastException();
				if(!((CallSite)object).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
				return object;
				}
			catch(Error throwable){
				throw throwable;
				}
			catch(Throwable throwable){
				throw new BootstrapMethodError(throwable);
				}
			}
		/**
		 * Rejects bootstraps with fewer than two parameters or without a leading Lookup; the
		 * BootstrapMethodError thrown there is an Error and leaves through the first catch
		 * unchanged.
		 */
		static Object constant(MethodHandle bootstrap,Object ...arguments){
			try{
				if(bootstrap.type().parameterCount()<2||bootstrap.type().parameterType(0)!=MethodHandles.Lookup.class) throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
				}
			catch(Error throwable){
				throw throwable;
				}
			catch(Throwable throwable){
				throw new BootstrapMethodError(throwable);
				}
			}
		/**
		 * A LinkageError cause is returned directly; otherwise the exception type picks the error,
		 * IncompatibleClassChangeError being the default, with the original cause or the exception
		 * attached.
		 */
		static LinkageError failure(ReflectiveOperationException reflective){
			if(reflective.getCause() instanceof LinkageError) return (LinkageError)reflective.getCause();
			LinkageError linkage=new IncompatibleClassChangeError(reflective.getMessage());
			if(reflective instanceof IllegalAccessException) linkage=new IllegalAccessError(reflective.getMessage());
			if(reflective instanceof NoSuchMethodException) linkage=new NoSuchMethodError(reflective.getMessage());
			if(reflective instanceof NoSuchFieldException) linkage=new NoSuchFieldError(reflective.getMessage());
			linkage.initCause(reflective.getCause()==null?reflective:reflective.getCause());
			return linkage;
			}
		/**
		 * Rethrows any throwable unwrapped through an unchecked cast; callers write throw before
		 * it only to satisfy the compiler.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T{
			throw (T)throwable;
			}
		}
}
