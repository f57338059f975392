/*
 * Building blocks for request/response exchanges over a serial link and for recognising byte
 * frames. The CommandExecutor base hands each response to onResponse. Executors here either queue
 * it for a thread that waits with a timeout, or pass it to a listener. AbortableExecutor adds a
 * flag that one executor can set on others, which ends their waits with AbortException.
 * TimedRequest and DelayedRequest combine these into one call: execute runs prepare, sends the
 * built request, waits for one response and parses it. FrameChain and FrameParser match a byte
 * list against a sequence of fields, each consuming getLength() bytes before the next field sees
 * the rest.
 */
package com.ralvivan.support.util;

import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Protocol {

    public static final class FrameSpec {

        public static final class FrameChain {
            /**
             * Analyzers in match order. The constructor makes this chain the owner of each one, so
             * an analyzer can find its siblings.
             */
            private final ArrayList<FrameAnalyzer> frameAnalyzers = new ArrayList<FrameChain.FrameAnalyzer>();

            protected static final FrameChain of(FrameAnalyzer... frameFiledAnalyzerAbstract2) {
                return new FrameChain(frameFiledAnalyzerAbstract2);
            }

            private FrameChain(FrameAnalyzer... frameFiledsAnalyzers) {
                for (int i = 0; i < frameFiledsAnalyzers.length; i++) {
                    frameFiledsAnalyzers[i].setOwner(this);
                    frameAnalyzers.add(frameFiledsAnalyzers[i]);
                }
            }

            /**
             * Checks the analyzers in order. After each match the view moves forward by that
             * analyzer's getLength(), which is read only after matches, so it may depend on the
             * bytes just seen. Example: analyzers of length 2 and 3 on 6 bytes: the first sees
             * bytes 0-5 and the second sees bytes 2-5; byte 5 is never checked, so trailing bytes
             * still match. If a length is larger than what remains, subList throws
             * IndexOutOfBoundsException instead of returning false.
             */
            public final boolean matches(List<Byte> orgBs) {
                boolean z;
                // Matching runs on this copy, and the sublists are views of the copy, not of the
                // caller's list.
                List<Byte> copiedBs = new ArrayList<Byte>();

                copiedBs.addAll(orgBs);

                for (int i = 0; i < frameAnalyzers.size(); i++) {
                    if (!frameAnalyzers.get(i).matches(copiedBs)) {
                        z = false;
                        return z;
                    }

                    copiedBs = copiedBs.subList(
                            frameAnalyzers.get(i).getLength(), copiedBs.size());
                }
                z = true;
                return z;
            }

            /**
             * Returns the first analyzer, in list order, that is an instance of the type,
             * subclasses included. Throws IllegalArgumentException when none is.
             */
            public final <TypeOfFrameFiledAnalyzer> TypeOfFrameFiledAnalyzer getAnalyzer(
                    Class<TypeOfFrameFiledAnalyzer> typeOfFrameFiledAnalyzer) {
                for (int i = 0; i < frameAnalyzers.size(); i++) {
                    if (typeOfFrameFiledAnalyzer.isInstance(frameAnalyzers
                            .get(i))) {
                        return (TypeOfFrameFiledAnalyzer) frameAnalyzers.get(i);
                    }
                }
                throw new IllegalArgumentException();
            }

            public static abstract class FrameAnalyzer {

                /**
                 * Set by the owning FrameChain constructor. It stays null until then, so
                 * getAnalyzer on an analyzer that is not in a chain throws NullPointerException.
                 */
                FrameChain owner;

                private final void setOwner(FrameChain frameLexicalAnalyzer2) {
                    owner = frameLexicalAnalyzer2;
                }

                /**
                 * 在整个结构里查找指定类型的部分，找不到时抛出IllegalArgumentException
                 */
                protected final <TypeOfFrameFiledAnalyzer> TypeOfFrameFiledAnalyzer getAnalyzer(
                        Class<TypeOfFrameFiledAnalyzer> typeOfFrameFiledAnalyzer) {
                    return owner.getAnalyzer(typeOfFrameFiledAnalyzer);
                }

                protected abstract boolean matches(List<Byte> bs);

                /**
                 * 该对象在本次分析中所分析的字段值长度
                 */
                public abstract int getLength();

                public abstract byte[] getPattern();
            }
        }
    }

    /**
     * 阻塞式的执行器，支持等待以及阻塞等待回复
     */
    public static abstract class QueueExecutor<ResponseTypeEQ extends Enum<ResponseTypeEQ>, MyResponseEQ extends SerialCommander.Response<ResponseTypeEQ>, ParameterEQ, ResultEQ>
            extends
            AbortableExecutor<ResponseTypeEQ, MyResponseEQ, ParameterEQ, ResultEQ> {

        /**
         * 响应队列（等待被请求对象拿走进一步处理）
         */
        private final LinkedBlockingQueue<MyResponseEQ> queue = new LinkedBlockingQueue<MyResponseEQ>();

        public QueueExecutor(AbortMode abortMode,
                AbortableMode abortableMode, ResponseTypeEQ... responseTypeEs) {
            super(abortMode, abortableMode, responseTypeEs);
        }

        @Override
        public ResultEQ execute(ParameterEQ parameter)
                throws IOException, InterruptedException, Exception {
            prepare();
            return doExecute(parameter);
        }

        @Override
        protected final void onResponse(MyResponseEQ response) {
            // Runs on whichever thread delivers responses. add never blocks on this unbounded
            // queue, and the queue passes items to a thread waiting in pollResponse or
            // waitResponse.
            queue.add(response);
        }

        protected final void onReset() {

        }

        /**
         * Waits up to timeout ms in 10 ms poll slices, so an abort is noticed within about one
         * slice; the isAbortable check comes first because isAborted throws for unabortable
         * executors. Returns null at once when started is false, or when the deadline passes. A
         * timeout of 0 or less returns null without polling, even if a response is queued, because
         * the deadline check comes before the first poll. Example: timeout 25 allows about three
         * polls. An interrupt ends the wait with InterruptedException.
         */
        protected final MyResponseEQ pollResponse(long timeout)
                throws InterruptedException, AbortException {
            MyResponseEQ ret = null;
            if (started) {
                final long dst = SystemClock.elapsedRealtime() + timeout;
                do {
                    if (ret != null)
                        break;
                    if (isAbortable() && isAborted())
                        throw new AbortException();
                    final long now = SystemClock.elapsedRealtime();
                    if (now >= dst)
                        break;
                    ret = queue.poll(10, TimeUnit.MILLISECONDS);
                } while (true);
            }
            return ret;
        }

        /**
         * Same loop as pollResponse, but an interrupt during poll is caught and remembered, and
         * waiting goes on. Catching InterruptedException clears the thread's flag, so later polls
         * run normally. The flag is set again before this method returns or throws AbortException,
         * so callers can still see it.
         */
        protected final MyResponseEQ waitResponse(long timeout)
                throws AbortException {
            boolean isCurrentThreadInterupted = false;
            MyResponseEQ ret = null;
            if (started) {
                final long dst = SystemClock.elapsedRealtime() + timeout;
                do {
                    if (ret != null)
                        break;
                    if (isAbortable() && isAborted()) {
                        if (isCurrentThreadInterupted) {
                            Thread.currentThread().interrupt();
                        }
                        throw new AbortException();
                    }
                    final long now = SystemClock.elapsedRealtime();
                    if (now >= dst)
                        break;
                    try {
                        ret = queue.poll(10, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        if (LogUtil.isDebugEnabled())
                            e.printStackTrace();
                        isCurrentThreadInterupted = true;
                    }
                } while (true);
            }
            if (isCurrentThreadInterupted) {
                Thread.currentThread().interrupt();
            }
            return ret;
        }

        /**
         * 清空响应队列，通常是在需要在即将发送请求时，执行清空操作，保证后续的请求响应。
         */
        protected final void clearQueue() {
            queue.clear();
        }
    }

    public static abstract class BlockingExecutor<ResponseTypeEAQ extends Enum<ResponseTypeEAQ>, MyResponseEAQ extends SerialCommander.Response<ResponseTypeEAQ>, ParameterEAQ, ResultEAQ>
            extends SerialCommander.CommandExecutor<ResponseTypeEAQ, MyResponseEAQ, ParameterEAQ, ResultEAQ> {

        /**
         * 响应队列（等待被请求对象拿走进一步处理）
         */
        private final LinkedBlockingQueue<MyResponseEAQ> queue = new LinkedBlockingQueue<MyResponseEAQ>();

        /**
         * Has no abort support; responses are only queued.
         */
        public BlockingExecutor(ResponseTypeEAQ... responseTypeEAQs) {
            super(responseTypeEAQs);
        }

        @Override
        protected final void onResponse(MyResponseEAQ response) {
            queue.add(response);
        }

        /**
         * Does not block: returns the oldest queued response, or null. Throws
         * IllegalStateException when not started, while the timed methods return null in that
         * case.
         */
        public final MyResponseEAQ nextResponse() {
            if (!started)
                throw new IllegalStateException();
            final MyResponseEAQ ret = queue.poll();
            return ret;
        }

        /**
         * A timeout of 10 or less does one 10 ms poll, so even timeout 0 waits up to 10 ms.
         * Otherwise it polls before checking the deadline, so the wait can run past it by up to
         * one slice. Example: timeout 25 polls at t, t+10 and t+20, then stops near t+30.
         */
        public final MyResponseEAQ pollResponse(long timeout)
                throws InterruptedException {
            MyResponseEAQ ret = null;
            if (started) {
                if (timeout <= 10)
                    return queue.poll(10, TimeUnit.MILLISECONDS);

                final long dst = SystemClock.elapsedRealtime() + timeout;
                do {
                    if (ret != null)
                        break;
                    ret = queue.poll(10, TimeUnit.MILLISECONDS);
                    final long now = SystemClock.elapsedRealtime();
                    if (now >= dst)
                        break;
                } while (true);
            }
            return ret;
        }

        /**
         * Interrupt-tolerant version of pollResponse, without the short-timeout case. It always
         * polls at least once, keeps polling after an interrupt, and sets the thread's interrupt
         * flag again before returning.
         */
        public final MyResponseEAQ waitResponse(long timeout) {
            boolean isCurrentThreadInterupted = false;
            MyResponseEAQ ret = null;
            if (started) {
                final long dst = SystemClock.elapsedRealtime() + timeout;
                do {
                    if (ret != null)
                        break;
                    try {
                        ret = queue.poll(10, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        if (LogUtil.isDebugEnabled())
                            e.printStackTrace();
                        isCurrentThreadInterupted = true;
                    }
                    final long now = SystemClock.elapsedRealtime();
                    if (now >= dst)
                        break;
                } while (true);
            }
            if (isCurrentThreadInterupted) {
                Thread.currentThread().interrupt();
            }
            return ret;
        }

        /**
         * 清空响应队列，通常是在需要在即将发送请求时，执行清空操作，保证后续的请求响应。
         */
        public final void clearQueue() {
            queue.clear();
        }
    }

    /**
     * 回调方式的执行器，如果有响应，会通过实现者{@link ResponseListener}的接口
     */
    public static abstract class CallbackExecutor<ResponseTypeEQ extends Enum<ResponseTypeEQ>, MyResponseEQ extends SerialCommander.Response<ResponseTypeEQ>, ParameterEQ, ResultEQ>
            extends
            SerialCommander.CommandExecutor<ResponseTypeEQ, MyResponseEQ, ParameterEQ, ResultEQ> {
        public static abstract class ResponseListener<MyResponseEQ> {
            protected abstract void onResponse(MyResponseEQ response);
        }

        /**
         * While this is null, incoming responses are dropped.
         */
        private ResponseListener<MyResponseEQ> listener;

        public CallbackExecutor(ResponseTypeEQ[] esponseTypeEs) {
            super(esponseTypeEs);
        }

        public final void setListener(ResponseListener<MyResponseEQ> lisener) {
            this.listener = lisener;
        }

        @Override
        protected final void onResponse(MyResponseEQ response) {
            // The field is read once into a local, so a concurrent setListener(null) between the
            // null check and the call cannot cause NullPointerException. The listener runs on the
            // thread that delivers the response.
            final ResponseListener<MyResponseEQ> lisener = listener;
            if (lisener != null)
                lisener.onResponse(response);
        }
    }

    /**
     * <font color="red">可以终止的</font>执行器<br>
     * 可控制的终止后功能：<br>
     * 各个异步事件（外部或内部）可模仿Java线程{@link Thread#interrupt()}的过程制定是否要中断<br>
     * 本事件或他事件
     */
    public static abstract class AbortableExecutor<ResponseTypeE extends Enum<ResponseTypeE>, MyResponseE extends SerialCommander.Response<ResponseTypeE>, ParameterE, ResultE>
            extends
            SerialCommander.CommandExecutor<ResponseTypeE, MyResponseE, ParameterE, ResultE> {

        @Override
        public ResultE execute(ParameterE parameter)
                throws IOException, InterruptedException, Exception {
            // prepare clears any abort left from an earlier run before doExecute starts waiting.
            prepare();
            return doExecute(parameter);
        }

        /**
         * Clears the abort flag only for abortable executors, then calls register(). Subclasses
         * that override this must call super, as TimedRequest does.
         */
        protected void prepare() {
            if (isAbortable())
                aborted = false;
            register();
        }

        /**
         * 具体执行操作，同时这里内部需要监察被abort的事件
         */
        protected abstract ResultE doExecute(ParameterE parameter)
                throws IOException, InterruptedException, Exception;

        /**
         * Abort lets this executor abort others. Unabort makes setAbortTargets and abortOthers
         * throw IllegalStateException.
         */
        public static enum AbortMode {
            Abort, Unabort
        };

        /**
         * Abotable lets this executor be aborted. Unabortable makes abort, isAborted and
         * consumeAbort throw IllegalStateException.
         */
        public static enum AbortableMode {
            Abotable, Unabortable
        };

        public AbortableExecutor(AbortMode abortMode,
                AbortableMode abortableMode, ResponseTypeE... responseTypeEs) {
            super(responseTypeEs);
            // Both modes must be given; a null for either one throws IllegalArgumentException.
            if (abortMode == null || abortableMode == null)
                throw new IllegalArgumentException("必须明确两个中止模式");
            this.abortMode = abortMode;
            this.abortableMode = abortableMode;
        }

        private final AbortMode abortMode;
        private final AbortableMode abortableMode;

        /**
         * The whole array is checked before anything is stored, so a rejected call keeps the
         * earlier targets. Every target must be non-null and abortable, so abortOthers cannot hit
         * the IllegalStateException in abort. A clone is stored, so later changes to the caller's
         * array have no effect.
         */
        public final void setAbortTargets(
                AbortableExecutor<ResponseTypeE, MyResponseE, ParameterE, ResultE>... es) {
            if (abortMode == AbortMode.Unabort)
                throw new IllegalStateException();
            if (es == null || es.length == 0)
                throw new IllegalArgumentException("没有找到任何本执行器可以中止的其它执行器");
            for (int i = 0; i < es.length; i++) {
                if (es[i] == null)
                    throw new NullPointerException("what it's means null?");
                if (es[i].abortableMode != AbortableMode.Abotable)
                    throw new IllegalArgumentException("发现不允许被中止的执行器");
            }
            abortTargets = es.clone();
        }

        /**
         * Set by abort, and cleared by prepare and consumeAbort. The waits in QueueExecutor read
         * it.
         */
        private boolean aborted;

        protected final boolean isAbortable() {
            return abortableMode == AbortableMode.Abotable;
        }

        /**
         * Only the first call sets the flag and runs onAborted. Further calls do nothing until
         * prepare or consumeAbort clears the flag.
         */
        protected final void abort() {
            if (!isAbortable())
                throw new IllegalStateException();
            if (!isAborted()) {
                aborted = true;
                onAborted();
            }
        }

        /**
         * 首次被中止时回调，子类可重写。
         */
        protected void onAborted() {

        }

        protected final boolean isAborted() {
            if (!isAbortable())
                throw new IllegalStateException();
            return aborted;
        }

        /**
         * Test-and-clear, so each abort is handled once. Example: after abort(), the first
         * consumeAbort() returns true and the second returns false.
         */
        protected final boolean consumeAbort() {
            if (abortableMode == AbortableMode.Unabortable)
                throw new IllegalStateException();
            final boolean ret;
            if (aborted) {
                aborted = false;
                ret = true;
            } else {
                ret = false;
            }
            return ret;
        }

        private AbortableExecutor<ResponseTypeE, MyResponseE, ParameterE, ResultE>[] abortTargets;

        /**
         * Aborts each stored target in order, and does nothing when no targets were set.
         */
        protected final void abortOthers() {
            if (abortMode == AbortMode.Unabort)
                throw new IllegalStateException();
            if (abortTargets != null && abortTargets.length > 0)
                for (final AbortableExecutor<ResponseTypeE, MyResponseE, ParameterE, ResultE> e : abortTargets)
                    e.abort();
        }

        /**
         * Unchecked, so waits and doExecute can end with it without declaring it.
         */
        public static final class AbortException extends RuntimeException {
            private static final long serialVersionUID = 1939086313614498127L;

            public AbortException() {
            }

            public AbortException(String detailMessage) {
                super(detailMessage);
            }

            public AbortException(Throwable throwable) {
                super(throwable);
            }

            public AbortException(String detailMessage, Throwable throwable) {
                super(detailMessage, throwable);
            }
        }
    }

    /**
     * 经过一个延迟才能进行回复的请求
     */
    public static abstract class DelayedRequest<ResponseTypeEQUi extends Enum<ResponseTypeEQUi>, MyResponseEQUi extends SerialCommander.Response<ResponseTypeEQUi>, ParameterEQUi, ResultEQUi>
            extends
            QueueExecutor<ResponseTypeEQUi, MyResponseEQUi, ParameterEQUi, ResultEQUi> {
        /**
         * Timeout in ms passed to waitResponse.
         */
        private final long delayMillis2;

        public long getDelay() {
            return delayMillis2;
        }

        public DelayedRequest(long delay, AbortMode abortMode,
                AbortableMode abortableMode, ResponseTypeEQUi... responseTypeEs) {
            super(abortMode, abortableMode, responseTypeEs);
            this.delayMillis2 = delay;
        }

        protected abstract byte[] buildRequest2(ParameterEQUi parameter);

        protected abstract ResultEQUi parseResponse(MyResponseEQUi response);

        /**
         * Only IOException is declared: waitResponse swallows interrupts, and doExecute catches
         * AbortException.
         */
        @Override
        public final ResultEQUi execute(ParameterEQUi parameter)
                throws IOException {
            prepare();
            return doExecute(parameter);
        }

        /**
         * Sends the request, then waits. parseResponse gets null when nothing arrives within the
         * delay, so implementations must accept null. On abort this prints the trace and returns
         * null without calling parseResponse. This class does not clear the queue in prepare, so a
         * response queued before the send can be returned.
         */
        @Override
        protected final ResultEQUi doExecute(ParameterEQUi parameter)
                throws IOException {
            ResultEQUi ret = null;
            try {
                send(buildRequest2(parameter));
                ret = parseResponse(waitResponse(delayMillis2));
            } catch (AbortException e) {
                e.printStackTrace();
            }
            return ret;
        }
    }

    /**
     * 经过一个延迟才能进行回复的请求
     */
    public static abstract class TimedRequest<ResponseTypeEQI extends Enum<ResponseTypeEQI>, MyResponseEQI extends SerialCommander.Response<ResponseTypeEQI>, ParameterEQI, ResultEQI>
            extends
            QueueExecutor<ResponseTypeEQI, MyResponseEQI, ParameterEQI, ResultEQI> {
        /**
         * Timeout in ms passed to pollResponse.
         */
        private final long delayMillis;

        public TimedRequest(long delay, AbortMode abortMode,
                AbortableMode abortableMode, ResponseTypeEQI... responseTypeEs) {
            super(abortMode, abortableMode, responseTypeEs);
            this.delayMillis = delay;
        }

        protected abstract byte[] buildRequest(ParameterEQI parameter);

        protected abstract ResultEQI parseResponse(MyResponseEQI response);

        @Override
        public final ResultEQI execute(ParameterEQI parameter)
                throws IOException, InterruptedException {
            prepare();
            return doExecute(parameter);
        }

        /**
         * The queue is cleared after the base prepare and before doExecute sends. Only responses
         * that arrive from then on can answer this request.
         */
        @Override
        protected void prepare() {
            super.prepare();
            clearQueue();
        }

        /**
         * Uses pollResponse, so an interrupt ends the wait with InterruptedException. Abort
         * returns null, and a timeout passes null to parseResponse.
         */
        @Override
        protected final ResultEQI doExecute(ParameterEQI parameter) throws IOException,
                InterruptedException {
            ResultEQI ret = null;
            try {
                send(buildRequest(parameter));
                ret = parseResponse(pollResponse(delayMillis));
            } catch (AbortException e) {
                e.printStackTrace();
            }
            return ret;
        }
    }

    public static abstract class FrameParser<MyResponseFrameAutoParseType>
            extends SerialCommander.Response<MyResponseFrameAutoParseType> {

        /**
         * Head of the field chain, set by chain. parse throws IllegalStateException while it is
         * null.
         */
        private FrameField<?> firstField;

        /**
         * Returns true only when every linked field matched, in order. Any exception from a field
         * gives false.
         */
        public boolean parse(List<Byte> bs) {
            boolean a1;

            if (firstField == null)
                throw new IllegalStateException();
            try {
                a1 = firstField.parseFrame(bs);
            } catch (Exception e) {
                e.printStackTrace();
                a1 = false;
            }
            return a1;
        }

        /**
         * Links each field to the next one in argument order and returns this. The last field
         * keeps whatever nextField it already had.
         */
        public FrameParser<MyResponseFrameAutoParseType> chain(
                FrameField<?>... sof) {
            if (sof == null || sof.length == 0)
                throw new IllegalArgumentException();
            firstField = sof[0];
            for (int i = 0; i < sof.length - 1; i++)
                sof[i].setNextField(sof[i + 1]);
            return this;
        }

        public abstract int getConnector();

        private static abstract class FrameBase<MyFieldInfo> {

            protected static byte[] concatBytes(
                    FrameBase<?>... frameAbstracts) {
                final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                for (int i = 0; i < frameAbstracts.length; i++)
                    try {
                        // ByteArrayOutputStream does not throw here; the catch is only there
                        // because OutputStream.write(byte[]) declares IOException.
                        outputStream.write(frameAbstracts[i].getBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                return outputStream.toByteArray();
            }

            public abstract int getLength();

            public abstract byte[] getBytes();
        }

        private static abstract class ValueFrame<MyFieldInfo> extends
                FrameBase<MyFieldInfo> {

            public abstract MyFieldInfo getValue();
        }

        private static abstract class ParsableFrameField<MyFieldInfo> extends
                ValueFrame<MyFieldInfo> {
            abstract boolean parseFrame(List<Byte> bs);
        }

        public static abstract class FrameField<MyFieldInfo>
                extends
                ParsableFrameField<MyFieldInfo> {
            /**
             * True only when this field and every field after it matched in the last parseFrame.
             */
            boolean parsed = false;
            FrameField<?> nextField;

            @Override
            final boolean parseFrame(List<Byte> bs) {
                try {
                    // Reset first, so a failed or throwing parse never leaves true from an earlier
                    // run.
                    parsed = false;
                    if (matches(bs)) {
                        // Must be set before the recursive call, because getLength() in the
                        // concrete fields throws while parsed is false. It then takes the result
                        // of the rest of the chain. Example: FixedBytesFrame(0xAA) then
                        // LengthFrame(2) on [AA,01,02]: the first field matches, and the next one
                        // sees [01,02].
                        parsed = true;
                        if (nextField != null)
                            parsed = nextField.parseFrame(bs.subList(
                                    getLength(), bs.size()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    parsed = false;
                }
                return parsed;
            }

            public abstract boolean matches(List<Byte> bs);

            /**
             * Returns its argument so calls can be chained.
             */
            final <NextResponseFieldAutoParse extends FrameField<?>> NextResponseFieldAutoParse setNextField(
                    NextResponseFieldAutoParse nextFiled) {
                nextField = nextFiled;
                return nextFiled;
            }
        }

        /**
         * 固定字节的字段，同时也是一种自动解析特性的字段类型。
         */
        public final static class FixedBytesFrame extends
                FrameField<byte[]> {
            private final byte[] bytes;

            /**
             * A null argument becomes an empty pattern; otherwise the pattern is copied so later
             * changes to the caller's array have no effect.
             */
            public FixedBytesFrame(byte... bs) {
                if (bs == null)
                    this.bytes = new byte[0];
                else
                    this.bytes = bs.clone();
            }

            /**
             * Compares only the leading bytes; each Byte is unboxed for the compare. Extra bytes
             * are ignored, and an empty pattern matches any list.
             */
            @Override
            public final boolean matches(List<Byte> bs) {
                if (bs.size() >= bytes.length) {
                    for (int i = 0; i < bytes.length; i++) {
                        if (bs.get(i) != bytes[i])
                            return false;
                    }
                } else
                    return false;
                return true;
            }

            public final byte[] getValueBytes() {
                if (!parsed)
                    throw new IllegalStateException("not parsed");
                return getBytes();
            }

            /**
             * Even though the length is fixed, it is only available after a successful parse.
             */
            @Override
            public final int getLength() {
                if (!parsed)
                    throw new IllegalStateException("not parsed");
                return bytes.length;
            }

            @Override
            public final byte[] getBytes() {
                if (!parsed)
                    throw new IllegalStateException("not parsed");
                return bytes.clone();
            }

            @Override
            public byte[] getValue() {
                return getValueBytes();
            }
        }

        /**
         * 多个候选字节模式中任意一个出现在字段中即匹配成功的字段。
         */
        @Deprecated
        public final static class MultiPatternFrame extends
                FrameField<byte[]> {
            private final byte[][] patterns;
            /**
             * Window copied by the last matches call. It is kept when that call fails.
             */
            private byte[] matchedBytes;

            /**
             * At least one pattern is required, and every pattern must be non-null and non-empty.
             * Each one is copied.
             */
            public MultiPatternFrame(byte[]... bss) {
                if (bss == null || bss.length == 0)
                    throw new IllegalArgumentException();
                patterns = new byte[bss.length][];
                int i;
                for (i = 0; i < bss.length; i++) {
                    if (bss[i] == null || bss[i].length == 0)
                        throw new IllegalArgumentException();
                    patterns[i] = bss[i].clone();
                }
                final int len = patterns[0].length;
                for (i = 1; i < bss.length - 1; i++) {
                    if (patterns[i].length != len)
                        throw new IllegalArgumentException();
                }
            }

            /**
             * Copies the first patterns[0].length bytes into matchedBytes. Returns true when
             * ByteUtils.indexOf gives a non-negative result for any pattern against that window.
             */
            @Override
            public boolean matches(List<Byte> bs) {
                if (bs.size() >= patterns[0].length) {
                    matchedBytes = new byte[patterns[0].length];
                    int i;
                    for (i = 0; i < matchedBytes.length; i++) {
                        matchedBytes[i] = bs.get(i);
                    }
                    for (i = 0; i < patterns.length; i++) {
                        if (SerialCommander.ByteUtils.indexOf(matchedBytes, patterns[i]) >= 0) {
                            return true;

                        }
                    }
                } else
                    return false;
                return false;
            }

            public byte[] getValueBytes() {
                if (!parsed)
                    throw new IllegalStateException("not parsed");
                return getBytes();
            }

            @Override
            public int getLength() {
                if (!parsed)
                    throw new IllegalStateException("not parsed");
                if (matchedBytes == null)
                    throw new IllegalStateException();
                return matchedBytes.length;
            }

            @Override
            public byte[] getBytes() {
                if (!parsed)
                    throw new IllegalStateException("not parsed");
                if (matchedBytes == null)
                    throw new IllegalStateException();
                return matchedBytes.clone();
            }

            @Override
            public byte[] getValue() {
                return getValueBytes();
            }
        }

        /**
         * 指定大小即匹配，后续匹配也要得成功的字段<br>
         * 
         */
        public final static class LengthFrame extends
                FrameField<byte[]> {
            private final int length;
            private byte[] bytes;

            /**
             * Only positive lengths are accepted.
             */
            public LengthFrame(int length) {
                if (length <= 0)
                    throw new IllegalArgumentException();
                this.length = length;
            }

            /**
             * Accepts any content: with at least length bytes it copies the first length bytes and
             * returns true. With fewer it returns false and keeps the bytes from the last match.
             */
            @Override
            public boolean matches(List<Byte> bs) {
                boolean z;
                if (bs.size() < length)
                    z = false;
                else {
                    bytes = new byte[length];
                    for (int i = 0; i < bytes.length; i++) {
                        bytes[i] = bs.get(i);
                    }
                    z = true;
                }
                return z;
            }

            public byte[] getValueBytes() {
                if (!parsed)
                    throw new IllegalStateException("not parsed");
                return getBytes();
            }

            @Override
            public int getLength() {
                if (!parsed)
                    throw new IllegalStateException("not parsed");
                if (bytes == null)
                    throw new IllegalStateException();
                return bytes.length;
            }

            @Override
            public byte[] getBytes() {
                if (!parsed)
                    throw new IllegalStateException("not parsed");
                if (bytes == null)
                    throw new IllegalStateException();
                return bytes.clone();
            }

            @Override
            public byte[] getValue() {
                return getValueBytes();
            }
        }
    }
}
