package apex10;

public class xb
{
}
