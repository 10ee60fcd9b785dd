/*
 * Walks a scripted exchange of commands with a device. loadBlocks turns an XML resource into
 * blocks of send and recv elements, and start returns the first command. Each incoming command
 * then goes through onCommandReceived, which asks the subclass whether it is the awaited response,
 * turns Ack results into command or sequence retries, and calls nextElement for the next command.
 * Position and counters persist between calls, so start comes first and responses are fed in
 * order. Subclasses supply createCommand, isExpectedResponse and getLoopLimit; listeners hear of
 * commands, completion and retry limits.
 */
package com.draratro.songpal.dsappli.sequence;

import android.content.Context;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.command.general.Ack;
import com.draratro.songpal.dsappli.util.Dictionary;
import com.draratro.songpal.dsappli.util.XmlParser;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public abstract class DSCommandSequence {

    /**
     * Called synchronously from start and onCommandReceived; a resend after a command retry fires
     * no onCommand.
     */
    public static interface IDSCommandSequenceListener {
        public void onCommand(DSCommandSequence sequence, DsCommand command);
        public void onCommandRetryLimit(DSCommandSequence sequence);
        public void onFinished(DSCommandSequence sequence);
        public void onSequenceRetryLimit(DSCommandSequence sequence);
    }


    /**
     * One step of a block: send names a command for createCommand to build, otherwise the name is
     * the response isExpectedResponse checks for.
     */
    public static class CommandBlockElement {
        private final boolean send;
        private final String commandName;

        public CommandBlockElement(boolean send, String commandName) {
            this.send = send;
            this.commandName = commandName;
        }

        public String getCommandName() {
            return commandName;
        }

        public boolean isSend() {
            return send;
        }
    }


    /**
     * Ordered elements; loop makes entering the block read a pass limit from getLoopLimit.
     */
    public static class CommandBlock {
        private final boolean loop;
        private final boolean optional;
        private final ArrayList<CommandBlockElement> elements;

        public CommandBlock(boolean loop, boolean optional, ArrayList<CommandBlockElement> elements) {
            this.loop = loop;
            this.optional = optional;
            this.elements = elements;
        }

        public ArrayList<CommandBlockElement> getElements() {
            return elements;
        }

        public boolean isLoop() {
            return loop;
        }

        public boolean isOptional() {
            return optional;
        }
    }

    private static final String TAG = DSCommandSequence.class.getSimpleName();

    ArrayList<IDSCommandSequenceListener> listeners = null;

    /**
     * Loaded in the constructor in XML order, which is the order of execution; it is empty, not
     * null, when parsing fails.
     */
    protected ArrayList<CommandBlock> blocks = null;
    protected CommandBlock currentBlock = null;
    protected int blockIndex;
    protected int elementIndex;
    protected int pendingIndex;
    protected String expectedResponse = null;
    /**
     * The last built command that had a recv after it; a command retry resends this exact object.
     */
    protected DsCommand lastCommand = null;

    /**
     * looping mirrors currentBlock.isLoop(); loopMode is 0 for a plain block, 1 when getLoopLimit
     * was negative and 2 otherwise; loopCount counts finished passes of the current block.
     */
    protected boolean looping = false;
    protected int loopCount;
    protected int loopMode;
    protected int loopLimit;

    /**
     * commandRetryCount is cleared by each normal response; sequenceRetryCount is only ever
     * incremented, so a second sequence retry at any time reports the limit.
     */
    protected int sequenceRetryCount;
    protected int commandRetryCount;
    public int retryLimit;

    protected boolean finished = false;

    public boolean repeatable = false;


    public DSCommandSequence(Context context, int resId, boolean repeatable, int retryLimit) {
        blocks = loadBlocks(context, resId);

        pendingIndex = 0;
        blockIndex = 0;
        elementIndex = 0;
        lastCommand = null;

        looping = false;
        loopCount = 0;
        loopLimit = 0;
        loopMode = 0;

        sequenceRetryCount = 0;
        commandRetryCount = 0;
        this.retryLimit = retryLimit;

        this.repeatable = repeatable;

        listeners = new ArrayList<IDSCommandSequenceListener>();
    }


    public DSCommandSequence(Context context, int resId) {
        blocks = loadBlocks(context, resId);

        pendingIndex = 0;
        blockIndex = 0;
        elementIndex = 0;
        lastCommand = null;
        looping = false;
        loopCount = 0;
        loopLimit = 0;
        loopMode = 0;

        sequenceRetryCount = 0;
        commandRetryCount = 0;
        retryLimit = 1;

        this.repeatable = false;

        listeners = new ArrayList<IDSCommandSequenceListener>();
    }


    /**
     * Expects Boolean loop and optional values and a commandList of Dictionary entries; a null
     * Boolean throws NullPointerException on unboxing, which loadBlocks catches.
     */
    private static CommandBlock parseBlock(Dictionary blockDictionary) {
        boolean loop = (Boolean) blockDictionary.getValue("loop");
        boolean optional = (Boolean) blockDictionary.getValue("optional");

        ArrayList<Dictionary> elementDictionaries = (ArrayList<Dictionary>) blockDictionary.getValue("commandList");
        ArrayList<CommandBlockElement> elements = new ArrayList<CommandBlockElement>();
        for (Dictionary elementDictionary : elementDictionaries) {
            elements.add(parseElement(elementDictionary));
        }

        return new CommandBlock(loop, optional, elements);
    }


    /**
     * Closes the parser even if parsing throws. Only type 1 elements add blocks, and on
     * XmlPullParserException or NullPointerException the blocks gathered so far are returned.
     */
    private static  ArrayList<CommandBlock> loadBlocks(Context context, int resId) {
        ArrayList<CommandBlock> blocks = new ArrayList<CommandBlock>();

        try {
            XmlParser parser = new XmlParser(context, resId);
            ArrayList<XmlParser.XmlElement> elements;
            try {
                elements = parser.parseElements();
            } finally {
                parser.close();
            }

            for (XmlParser.XmlElement element : elements) {
                switch (element.getType()) {
                    // element type 1 holds the list of command blocks
                    case 1:
                        blocks.addAll(parseBlocks((ArrayList) element.cast(element.getValue())));
                        break;
                }
            }

        } catch (XmlPullParserException e) {
            SpLog.error(TAG, e.getMessage());
        } catch (NullPointerException e) {
            SpLog.error(TAG, e.getMessage());
        }

        return blocks;
    }


    private static ArrayList<CommandBlock> parseBlocks(ArrayList<Object> blockDictionaries) {
        ArrayList<CommandBlock> blocks = new ArrayList<CommandBlock>();
        for (int i = 0; i < blockDictionaries.size(); i++) {
            blocks.add(parseBlock((Dictionary) blockDictionaries.get(i)));
        }

        return blocks;
    }


    private static CommandBlockElement parseElement(Dictionary dictionary) {
        boolean send = (Boolean) dictionary.getValue("send");
        String commandName = (String) dictionary.getValue("command");
        return new CommandBlockElement(send, commandName);
    }


    /**
     * Returns the next command to send, or null. A recv element only sets expectedResponse. A send
     * is built by createCommand and stepped past, then the element after it, possibly the first of
     * the next block, decides the outcome: a recv becomes expectedResponse and the command becomes
     * lastCommand. Example: block [send GET, recv RET] returns GET with elementIndex 1 and
     * expectedResponse RET.
     */
    private DsCommand nextElement(DsCommand previousCommand) {
        DsCommand command = null;

        if (currentBlock == null) {
            initBlock();
        }

        ArrayList<CommandBlockElement> elements = currentBlock.getElements();
        if (elementIndex >= elements.size()) {
            if (!advanceBlock()) {
                // no more blocks, finished!
                finished = true;
                notifyFinished();
                return null;
            } else {
                elements = currentBlock.getElements();
            }
        }

        CommandBlockElement nextElement = elements.get(elementIndex);

        if (!nextElement.isSend()) {
            // next element is "recv": wait for it
            expectedResponse = nextElement.getCommandName();
        } else {
            command = createCommand(nextElement.getCommandName(), previousCommand);

            // we have to go forward one more
            elementIndex++;

            // This only matters when a send is last in a loop block: the pass is counted and the
            // block restarts at 0 unless loopMode 2 has reached loopLimit; loopMode 1 always
            // restarts.
            if (looping) {
                if (elementIndex >= currentBlock.getElements().size()) {
                    loopCount++;
                    if (loopMode != 2 || loopCount < loopLimit) {
                        elementIndex = 0;
                    }
                }
            }

            // look at the element following "send"
            if (elements.size() <= elementIndex) {
                elementIndex = 0;
                if (!advanceBlock()) {
                    // no more blocks, finished!
                    finished = true;
                    notifyFinished();
                    return null;
                }
                nextElement = currentBlock.getElements().get(elementIndex);
            } else {
                nextElement = elements.get(elementIndex);
            }
            if (nextElement.isSend()) {
                // a "send" not followed by a "recv" is not sent
                command = null;
            } else {
                // Set expected response
                expectedResponse = nextElement.getCommandName();
                lastCommand = command;
            }
        }
        return command;
    }


    /**
     * Returns the next command for an incoming one, or null on a mismatch, a retry limit or the
     * end. In loopMode 1 a mismatch moves to the next block and accepts the command if it matches
     * that block's first element name; if it does not, null is returned but the new block stays
     * current.
     */
    public DsCommand onCommandReceived(DsCommand command) {
        SpLog.debug(TAG, command.getClass().getSimpleName());

        if (!isExpectedResponse(command, expectedResponse)) {
            if (loopMode == 1) {
                if (advanceBlock()) {
                    elementIndex = 0;
                    if (!isExpectedResponse(command, currentBlock.getElements().get(elementIndex).getCommandName())) {
                        return null;
                    }
                } else {
                    // Error
                    return null;
                }
            } else {
                // Error
                return null;
            }
        }

        DsCommand nextCommand = null;
        switch (getRetryKind(command)) {
            // ComandRetry
            case 1:
                // With retryLimit 1, the first retry Ack resends lastCommand, and the second in a
                // row calls onCommandRetryLimit and returns null.
                SpLog.debug(TAG, "DSappli Command Retry");
                // Reset only by a normal response, so more retry results in a row than retryLimit
                // report the limit instead of resending.
                commandRetryCount++;
                if (commandRetryCount > retryLimit) {
                    for (IDSCommandSequenceListener listener : listeners) {
                        listener.onCommandRetryLimit(this);
                    }
                } else {
                    nextCommand = lastCommand;
                }
                break;

            // SequenceRetry
            case 2:
                SpLog.debug(TAG, "DSappli Sequence Retry");
                // Rewinds to the first block and rebuilds it through start, which notifies
                // onCommand; once the limit is reached the position stays rewound and null is
                // returned.
                blockIndex = 0;
                elementIndex = 0;
                loopCount = 0;
                sequenceRetryCount++;
                if (sequenceRetryCount > 1) {
                    for (IDSCommandSequenceListener listener : listeners) {
                        listener.onSequenceRetryLimit(this);
                    }
                } else {
                    currentBlock = null;
                    nextCommand = start();
                }
                break;

            default:
                commandRetryCount = 0;
                // go to the next command
                elementIndex++;

                // At the end of a loop pass with loopLimit 2, the first pass rewinds to element 0
                // and the second advances the block; a negative limit satisfies the comparison
                // after one pass.
                if (looping) {
                    ArrayList<CommandBlockElement> elements = currentBlock.getElements();
                    if (elementIndex >= elements.size()) {
                        loopCount++;

                        if (loopCount >= loopLimit) {
                            // advance to the next block
                            if (!advanceBlock()) {
                                // no next block, finished!
                                finished = true;
                                notifyFinished();
                                // Leaves the switch without calling nextElement, so null is
                                // returned.
                                break;
                            }
                        } else {
                            elementIndex = 0;
                        }
                    }
                }

                nextCommand = nextElement(command);
                if (nextCommand != null) {
                    for (IDSCommandSequenceListener listener : listeners) {
                        listener.onCommand(this, nextCommand);
                    }
                }
                break;
        }

        return nextCommand;
    }


    /**
     * Returns the command for a send element name, or null. Null leaves nothing to send, though
     * expectedResponse and lastCommand are still updated when a recv follows.
     */
    protected abstract DsCommand createCommand(String commandName, DsCommand lastCommand);


    public void addListener(IDSCommandSequenceListener listener) {
        listeners.add(listener);
    }



    protected abstract boolean isExpectedResponse(DsCommand command, String idString);




    /**
     * Read each time a loop block is entered; a negative value selects loopMode 1, and zero or
     * more is the pass count for loopMode 2.
     */
    protected abstract int getLoopLimit();



    /**
     * Only an Ack, command code 0, carries a result; other commands give 0. Results 6 and 7 give
     * 1, a command retry; any other non-zero result gives 2, a sequence retry.
     */
    public int getRetryKind(DsCommand command) {
        byte resultCode = 0;
        switch (command.getCommandCode()) {
            case 0:
                Ack ack = (Ack) command;
                resultCode = ack.getResultCode();
                break;

            default:
                break;
        }
        if (resultCode != 0) {
            if (resultCode == 6) {
                // CommandRetry
                return 1;
            } else if (resultCode == 7) {
                // CommandRetry
                return 1;
            } else {
                // SequenceRetry
                return 2;
            }
        } else {
            // No retry
            return 0;
        }
    }


    /**
     * Returns the first command and notifies onCommand, or null for an empty block list or when
     * nothing is sendable. It does not reset the position itself; the sequence retry path zeroes
     * it first.
     */
    public DsCommand start() {
        DsCommand nextCommand = null;

        if (blocks == null) {
            SpLog.warn(TAG, "CommandList is Null.");
        } else if (blocks.isEmpty()) {
            SpLog.warn(TAG, "CommandList is Empty.");
        } else {
            nextCommand = nextElement(null);
            if (nextCommand != null) {
                for (IDSCommandSequenceListener listener : listeners) {
                    listener.onCommand(this, nextCommand);
                }
            }
        }

        return nextCommand;
    }


    protected void notifyFinished() {
        for (IDSCommandSequenceListener listener : listeners) {
            listener.onFinished(this);
        }
    }


    /**
     * Unlike advanceBlock, it leaves elementIndex and loopCount as they are.
     */
    protected void initBlock() {
        currentBlock = blocks.get(blockIndex);
        if (currentBlock.isLoop()) {
            looping = true;
            loopLimit = getLoopLimit();
            if (loopLimit < 0) {
                loopMode = 1;
            } else {
                loopMode = 2;
            }
        } else {
            looping = false;
            loopMode = 0;
        }
    }


    /**
     * Returns false past the last block, leaving currentBlock unchanged but blockIndex beyond the
     * end; on success it starts the new block at element 0 with loopCount 0.
     */
    protected boolean advanceBlock() {
        blockIndex++;
        if (blockIndex >= blocks.size()) {
            return false;
        }

        currentBlock = blocks.get(blockIndex);
        elementIndex = 0;

        loopCount = 0;
        if (currentBlock.isLoop()) {
            looping = true;
            loopLimit = getLoopLimit();
            if (loopLimit < 0) {
                loopMode = 1;
            } else {
                loopMode = 2;
            }
        } else {
            looping = false;
            loopMode = 0;
        }

        return true;
    }
}
