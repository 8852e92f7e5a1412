/*
 * Broadcasts an event code and its parameters to receivers through one shared instance and
 * BaseReceiver.visit. For each visited receiver, the visitor first has it scan its subscribers if
 * hasScaned reports false, then hands it the event.
 */
package cn.dallevan.base.event;

public class EventPublisher implements IEventPublisher
{
    private static class InstanceHolder
    {
        /**
         * Created when instance() first loads the holder class; JVM class initialization makes
         * this thread-safe.
         */
        private static EventPublisher INSTANCE = new EventPublisher();
    }

    public static EventPublisher instance()
    {
        return InstanceHolder.INSTANCE;
    }

    private BaseReceiver.Visitor<BaseReceiver> mVisitor = new BaseReceiver.Visitor<BaseReceiver>()
    {
        @Override
        public void visit(BaseReceiver visitor, int evt, Object... params)
        {
            if (!visitor.hasScaned())
            {
                visitor.scanSubscriber(visitor);
            }
            visitor.handle(evt, params);
        }
    };

    // 推送事件
    @Override
    public void publish(int evt, Object... params)
    {
        BaseReceiver.visit(mVisitor, evt, params);
    }

}
