package x.y;

public record ServerMetrics(double tps1m, double tps5m, double tps15m, double mspt, int onlinePlayers) {
    public static ServerMetrics initial() {
        return new ServerMetrics(20.0D, 20.0D, 20.0D, 0.0D, 0);
    }
}
