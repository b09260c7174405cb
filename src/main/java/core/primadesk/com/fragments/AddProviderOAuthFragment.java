/*
 * Runs a provider's OAuth sign-in inside a WebView and tells the host activity when the server has
 * accepted the callback. onCreateView configures the WebView and installs its clients. It then
 * either loads the activity's URL directly or, when that URL is a server-relative path, first asks
 * the server for the real authorization URL. The WebViewClient rewrites pages on the facebook host
 * to the touch display and intercepts the server's own callback endpoints, sending them through
 * getOAuthCallback instead of loading them. A 2xx or 3xx reply fires onSucces; any other reply
 * shows a toast.
 */
package core.primadesk.com.fragments;

import android.app.Activity;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import citrixSuper.android.webkit.WebViewClient;

import core.primadesk.com.R;
import core.primadesk.com.network.NetworkManager;
import core.primadesk.com.network.ValtarenNetworkManager;
import core.primadesk.com.network.ResponseListener;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class AddProviderOAuthFragment extends ValtarenBaseFragment
{
	/**
	 * Set by onAttach from the activity and replaceable through the setter; whichever runs last
	 * wins.
	 */
	OAuthSuccesListener mOAuthSuccesListener;
	private ProgressBar progressBar;
	private WebView webView;
	
	GetDataFromActivity mGetDataFromActivity;
	private String redirectUrl;
	@Override
	public void setOAuthSuccesListener(
			OAuthSuccesListener mOAuthSuccesListener)
	{
		this.mOAuthSuccesListener = mOAuthSuccesListener;
	}

	public interface OAuthSuccesListener
	{
		public void onSucces();
	};

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The container activity must implement both callback interfaces
		mOAuthSuccesListener = (OAuthSuccesListener) activity;
		mGetDataFromActivity=(GetDataFromActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.add_provider_oauth_fragment, container, false);

		progressBar = (ProgressBar) citrix.android.view.View.findViewById(v,R.id.progressbar);

		webView = (WebView) citrix.android.view.View.findViewById(v,R.id.add_account_oauth_authorization_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				
				// The bar is hidden once loading reaches 100. loadUrlIntoWebView shows it again
				// and resets it to 0.
				if(newProgress>=100)
				{
					progressBar.setVisibility(android.view.View.GONE);
				}
				progressBar.setProgress(newProgress);
			}
		});
		citrix.android.webkit.WebView.setWebViewClient(webView,new WebViewClient()
		{

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl)
			{		
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void ctx_onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error)
			{
				// Any SSL error cancels the load, so a page with a certificate problem is not
				// shown.
				handler.cancel();
			}

			@Override
			public boolean ctx_shouldOverrideUrlLoading(WebView view,
					String url)
			{
				// Returning true stops the WebView from loading the URL itself. The two branches
				// below either reload a rewritten URL or hand the URL to the server.
				boolean wasHandled = false;
				Uri uri = Uri.parse(url);
				// Intercept the last request of the OAuth flow:

				// Check if facebook Oauth request:
				if ("www.facebook.com".equals(uri.getAuthority()))
				{
					String useSpecialFacebookUrl = url;
					String display = uri.getQueryParameter("display");
					// Specify the display format as 'touch':
					if (!"touch".equals(display))
					{
						Uri.Builder builder = new Uri.Builder().scheme(
								uri.getScheme()).authority(uri.getAuthority())
								.path(uri.getPath());
						try
						{
							List<NameValuePair> params = URLEncodedUtils
									.parse(new URI(url), "UTF-8");
							for (NameValuePair param : params)
							{
								String name = param.getName();
								if ("display".equals(name))
								{
									builder.appendQueryParameter(name, "touch");
								}
								else
								{
									builder.appendQueryParameter(name,
											param.getValue());
								}
							}
						}
						catch (URISyntaxException e)
						{
							// If the URL cannot be parsed, the builder holds only scheme,
							// authority and path, so the query is dropped from the reloaded URL.
							e.printStackTrace();
						}
						useSpecialFacebookUrl = builder.build().toString();
					}
					citrix.android.webkit.WebView.loadUrl(view, useSpecialFacebookUrl);

					wasHandled = true;
				}
				else if (isValtarenOAuthEndpoint(uri))
				{
					// The dialog stays up until the callback response arrives and the fragment is
					// still added.
					showProgressDialog(null);
					// For provider id 143, the hard-coded skydrive.action address is rewritten
					// onto SERVER_API_URL before the callback is sent.
					if(
							mGetDataFromActivity!=null && 
							mGetDataFromActivity.getProvider()!=null && 
							mGetDataFromActivity.getProvider().getUniqueProviderId()==143)
					{
					ValtarenNetworkManager.getInstanceSharedManager();
					uri= Uri.parse(url.replace("https://www.cloudhub.example/cloudhub/skydrive.action", ValtarenNetworkManager.SERVER_API_URL()+"/skydrive.action"));
					}
					ValtarenNetworkManager.getInstanceSharedManager()
							.getOAuthCallback(uri.toString(),
									new ResponseListener(getActivity())
									{
										@Override
										public void onResponse(
												NetworkManager.NetworkResult response)
										{
											// Responses that arrive after the fragment is detached
											// are ignored, so no dialog or activity is touched
											// then.
											if(AddProviderOAuthFragment.this.isAdded())
											{
											AddProviderOAuthFragment.this.dismissProgressDialog();
											// Codes from 200 up to 399 count as success. For
											// example, 302 succeeds and 400 shows the error
											// message.
											if (response.getResponseCode() >= java.net.HttpURLConnection.HTTP_OK
													&& response
															.getResponseCode() < java.net.HttpURLConnection.HTTP_BAD_REQUEST)
											{
												if (mOAuthSuccesListener != null)
												{
													mOAuthSuccesListener
															.onSucces();
												}
											}
											else
											{
												Toast.makeText(AddProviderOAuthFragment.this.getActivity(),
														response.getErrorMessage(),
														Toast.LENGTH_SHORT)
														.show();
											}
											}
										}
									});

					wasHandled = true;
				}

				return wasHandled;
			}

		});

		if(mGetDataFromActivity!=null)
		{
			redirectUrl=mGetDataFromActivity.getUrl();
		}
		// A URL beginning with "/" is a server path. It is prefixed with SERVER_BASE_URL and
		// exchanged for the real authorization URL, which is then loaded.
		if (redirectUrl.startsWith("/"))
		{
			String url = ValtarenNetworkManager.SERVER_BASE_URL()
					+ redirectUrl;
			showProgressDialog(null);
			ValtarenNetworkManager.getInstanceSharedManager()
					.getOAuthRedirectUrl(url,
							new ResponseListener(getActivity())
							{
								@Override
								public void onResponse(NetworkManager.NetworkResult response)
								{
									if(AddProviderOAuthFragment.this.isAdded())
									{
										AddProviderOAuthFragment.this.dismissProgressDialog();
										if (response.isSucces())
										{
											loadUrlIntoWebView((String) response
													.getResultObj());
										}
										else
										{
											Toast.makeText(AddProviderOAuthFragment.this.getActivity(),
													response.getErrorMessage(),
													Toast.LENGTH_SHORT).show();
										}
									}
								}
							});
		}
		else
		{
			loadUrlIntoWebView(redirectUrl);
		}
		return v;
	}

	/**
	 * Matches when the host equals SERVER_URL and the path contains any listed endpoint. This is a
	 * substring test, so /x/oauth.action also matches.
	 */
	final boolean isValtarenOAuthEndpoint(Uri uri)
	{
		boolean res=false;
		if(ValtarenNetworkManager.SERVER_URL().equals(uri.getAuthority()))
		{
			String path=uri.getPath();
			if (path.contains("/facebookOauth.action")||
					path.contains("/facebook.action")||
					path.contains("/flickrOauth.action")||
					path.contains("/flickr.action")||
					path.contains("/google.action")||
					path.contains("/myspaceOauth.action")||
					path.contains("/myspace.action")||
					path.contains("/skydrive.action")||
					path.contains("/oauth.action")||
					path.contains("/office365.action")||
					path.contains("/sharefile.action")||
					path.contains("/beboOauth.action"))
					return true;
		}
		return res;
	}

	private void loadUrlIntoWebView(String url)
	{
		// Resets the bar before each load so the WebChromeClient can count up again from 0.
		progressBar.setProgress(0);
		progressBar.setVisibility(android.view.View.VISIBLE);
		citrix.android.webkit.WebView.loadUrl(webView,url);
		
	}
}
