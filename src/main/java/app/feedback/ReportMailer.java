/*
 * Reads a game log from app-private storage and replaces player names with numbered placeholders.
 * It writes the masked text to a fixed cache file and starts an email send intent with that file
 * attached and a SHA-256 check code in the body. showReportDialog first asks the user for a
 * description, while sendLog sends without one. sendReport tries a FileProvider attachment, then a
 * plain file URI, then the log pasted inline. Only when all three fail does writeAndSendLog show
 * an error message.
 */
package app.feedback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import app.game.SaveManager;
import stats.StringBuilderPool;
import dialog.ActionCallback;
import dialog.AlertDialogBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * 不具合のログを添付して送信する。
 *
 */
public class ReportMailer
{
	/** Activity */
	Activity activity;
	
	public ReportMailer(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * Each attempt in sendReport starts from a fresh base intent. The URI grant flags let the
	 * receiving mail app open the attached file.
	 */
	private Intent emailIntent(String to[], String subject)
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND); // 送るのはインテントね

		intent.setType("text/plain");//MIMEタイプ

		// 権限の付与
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		intent.putExtra(Intent.EXTRA_EMAIL, to);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		return intent;
	}

	/**
	 * プレイヤー名を隠したログをファイルに書き出して送信する。
	 */
	private void writeAndSendLog(String reportText, String logName)
	{
		try
		{
			// ログファイルを開く
			BufferedReader reader = new BufferedReader(new InputStreamReader(activity.openFileInput(logName)));

			// maskedLog collects the masked log and is released only after sendReport, which reads it
			// again for the hash and the inline fallback.
			StringBuilder maskedLog = StringBuilderPool.getInstance().acquire();

			// Maps each player's first field to a placeholder, so later lines that mention that
			// name are masked too.
			Map<String, String> playerMask = new HashMap<>();

			StringBuilder sb = StringBuilderPool.getInstance().acquire();

			// １行目のログ名は出力しない
			reader.readLine();
			maskedLog.append("[ログ名]\n");

			String line;
			String fields[];
			String s;
			int i;
			boolean foundPlayer = false;
			int playerIndex = 0;

			while((line = reader.readLine()) != null)
			{
				// カンマで分割
				fields = line.split(",");

				// A line with fewer than two fields is a section header and is copied unchanged.
				// Only a header equal to "PLAYER" turns masking of new players on, and any other
				// header turns it off.
				if(fields.length < 2)
				{
					foundPlayer = line.equals("PLAYER");
				}
				else
				{
					if(foundPlayer)
					{
						// For example, the first player line "a,b,c,d" maps "a" to "[$$_1]" and
						// replaces "d". The loop below then also swaps field "a", giving
						// "[$$_1],b,c,[$$_1]".
						playerIndex++;
						String mask = "[$$_"+playerIndex+"]";
						playerMask.put(fields[0], mask);
						// 名前の隠蔽
						fields[3] = mask;
					}
					// StringBuilderを使いまわす
					sb.setLength(0);

					for(i = 0; i < fields.length; i++)
					{
						if(i > 0)
						{
							sb.append(",");
						}
						// 括弧付きの値ならその前のプレイヤー名を置換する
						if(fields[i].contains("["))
						{
							for(Map.Entry<String, String> entry : playerMask.entrySet())
							{
								s = entry.getKey()+"[";
								if(fields[i].contains(s))
								{
									fields[i] = fields[i].replace(s, entry.getValue()+"[");
									break;
								}
							}
							sb.append(fields[i]);
							continue;
						}
						// 文字列をプレイヤーに使っているようなら名前を隠す
						s = playerMask.get(fields[i]);
						if(s == null)
						{
							// 隠蔽テーブルに無いなら元の文字を出力
							sb.append(fields[i]);
						}
						else
						{
							// 隠蔽テーブルにあるなら置換文字を出力
							sb.append(s);
						}
					}
					line = sb.toString();
				}
				maskedLog.append(line);
				maskedLog.append("\n");
			}

			StringBuilderPool.getInstance().release(sb);

			reader.close();
			// 送信用テキストの保存先
			File f = new File(activity.getCacheDir().getAbsolutePath()+"/send/log.txt");
			if(!f.exists())
			{
				File dir = new File(activity.getCacheDir()+"/send");
				if(!dir.exists())
				{
					dir.mkdirs();
				}
				f.createNewFile();
			}

			// 保存
			PrintWriter pout = new PrintWriter(new FileOutputStream(f));
			pout.print(maskedLog.toString());
			pout.close();

			// A true result means no intent could be started. The exception routes that case to
			// the shared error message below.
			boolean error = sendReport(f, maskedLog, reportText);
			StringBuilderPool.getInstance().release(maskedLog);
			if(error)
			{
				throw new Exception("MAIL");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			SaveManager.showMessage("エラーが発生しました");
		}
	}

	/**
	 * 検証コード付きでログをメールで送信する。
	 * @return どの方法でも送信できなかったら true
	 */
	private boolean sendReport(File f, StringBuilder buf, String reportText)
	{
		// 検証コード
		String vkey = "検証コード(書き換え不可):";
		// The hash covers the masked log wrapped in fixed prefix and suffix labels, encoded with
		// the platform default charset. If hashing fails, vkey keeps only its label.
		try
		{
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			StringBuilder str = StringBuilderPool.getInstance().acquire();
			str.append("アプリ:");
			str.append(buf);
			str.append("テスト:");
			md.update(str.toString().getBytes());

			StringBuilderPool.getInstance().release(str);
			str = StringBuilderPool.getInstance().acquire();

			byte bs[] = md.digest();
			for(byte b : bs)
			{
				// Each byte becomes two lowercase hex digits, so -1 gives "ff" and a SHA-256
				// digest gives 64 characters.
				str.append(String.format("%02x", b));
			}
			vkey += str.toString();

			StringBuilderPool.getInstance().release(str);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// 本文
		String text = "不具合内容:"+(reportText == null ? "以下に不具合内容を入力してください\n" : "\n"+reportText+"\n");
		// メールアドレス
		String to[] = { "bugreport@mail.example" };

		try
		{
			// メールの添付
			Intent i = emailIntent(to, "不具合報告(アンドロイドは人狼の夢を見るか?)");
			// getUriForFile or startActivity can throw, for example when no app handles the
			// intent. The digit 1, 2 or 3 in each separator shows which attempt was used.
			i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, "com.alvotec.dadw.fileprovider", f));
			i.putExtra(Intent.EXTRA_TEXT, vkey+"\n1---------------------\n"+text);
			activity.startActivity(i);
			return false;
		}
		catch(Exception e2)
		{
			e2.printStackTrace();
			try
			{
				// ファイルのURIで添付してみる
				Intent i = emailIntent(to, "不具合報告(アンドロイドは人狼の夢を見るか?)");
				i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
				i.putExtra(Intent.EXTRA_TEXT, vkey+"\n2---------------------\n"+text);
				activity.startActivity(i);
				return false;
			}
			catch (Exception e4)
			{
				e4.printStackTrace();
				try
				{
					// ログを本文にまるごと貼り付ける
					Intent i = emailIntent(to, "不具合報告(アンドロイドは人狼の夢を見るか?)");
					// The last attempt has no attachment, so the whole masked log goes in the
					// body.
					i.putExtra(Intent.EXTRA_TEXT, vkey+"\n以下はゲームのログなので変更しないでください\n---------------------\n"+buf.toString()+"\n3---------------------\n"+text);
					activity.startActivity(i);
					return false;
				}
				catch (Exception e5)
				{
					e5.printStackTrace();
					return true;
				}
			}
		}
	}


	/**
	 * Opens a non-cancelable dialog. Only the send button acts, passing the typed text and logName
	 * on to writeAndSendLog.
	 */
	public void showReportDialog(final String logName)
	{
		// エディットテキスト
		final EditText edit = new EditText(activity);
		edit.setHint("不具合の内容を入力してください");
		new AlertDialogBuilder(activity)
		.setTitle("不具合の内容を入力してください")
		.setView(edit)
		.addButton("メールに送る", new ActionCallback()
		{
			@Override
			public void run()
			{
				writeAndSendLog(edit.getText().toString(), logName);
			}
		})
		.addButton("キャンセル", null)
		.setStyle(2)
		.setCancelable(false)
		.show();
	}

	public void sendLog(String logName)
	{
		writeAndSendLog(null, logName);
	}
}
