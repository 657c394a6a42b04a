package asia.abeja.twitter;

public class TwitterConfig {
	public static final String CALLBACK_URL = "https://callback.example/";
	public static final String CONSUMER_KEY = "";
	public static final String CONSUMER_SECRET = "";
}
